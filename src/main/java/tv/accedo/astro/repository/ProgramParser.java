/*
 * Declares program parsing from Gson JSON into EntertainmentProgram lists and SuperProgram
 * objects. It also declares lookups that emit a Product for a program or a page of programs by id.
 */
package tv.accedo.astro.repository;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import rx.Observable;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.SuperProgram;

public interface ProgramParser {

    List<EntertainmentProgram> parsePrograms(JsonArray jsonArray);

    SuperProgram parseSuperProgram(JsonObject jsonObject);

    Observable<Product> fetchProduct(String program);

    /**
     * Takes the requested ids as an array, together with the page size, page number and sort key
     * for the returned page.
     */
    Observable<List<BaseProgram>> fetchProgramsByIds(String[] programs, int pageSize, int pageNumber, String sortBy);
}
