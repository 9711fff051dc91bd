/*
 * Builds a Gson instance that parses ThePlatformList responses for five entry types, registering
 * for each a ThePlatformListDeserializer given the ArrayList type of its entries, and exposes
 * matching Type keys for fromJson calls. Adapters are matched by exact generic type, so a caller
 * must pass the Type from these methods, or an identical TypeToken, for the deserializer to be
 * used.
 */
package tv.accedo.astro.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Movie;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.model.userlist.UserList;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.network.responses.ThePlatformListDeserializer;

public class GsonProvider {
	public static Gson createGson() {
		GsonBuilder builder = new GsonBuilder();

		// Anonymous TypeToken subclasses keep the full generic type at runtime, so ThePlatformList
		// of Movie and ThePlatformList of Series get distinct adapters.
		registerListAdapter(builder, new TypeToken<ThePlatformList<Movie>>(){}, new TypeToken<ArrayList<Movie>>(){});
		registerListAdapter(builder, new TypeToken<ThePlatformList<Series>>(){}, new TypeToken<ArrayList<Series>>(){});
		registerListAdapter(builder, new TypeToken<ThePlatformList<EntertainmentProgram>>(){}, new TypeToken<ArrayList<EntertainmentProgram>>() {});
		registerListAdapter(builder, new TypeToken<ThePlatformList<UserList>>(){}, new TypeToken<ArrayList<UserList>>(){});
		registerListAdapter(builder, new TypeToken<ThePlatformList<UserListItem>>(){}, new TypeToken<ArrayList<UserListItem>>(){});

		return builder.create();
	}

	/**
	 * The shared T ties the list token to its entry token, so a mismatched pair does not compile.
	 */
	private static <T> void registerListAdapter(GsonBuilder builder, TypeToken<ThePlatformList<T>> typeToken, TypeToken<ArrayList<T>> entryTypeToken) {
		builder.registerTypeAdapter(typeToken.getType(), new ThePlatformListDeserializer<>(entryTypeToken.getType()));
	}

	/**
	 * createGson registers no adapter for ThePlatformList of BaseProgram, so a Gson built there
	 * reads this type with its default handling.
	 */
	public static Type baseProgramListType() {
		return new TypeToken<ThePlatformList<BaseProgram>>(){}.getType();
	}

	public static Type movieListType() {
		return new TypeToken<ThePlatformList<Movie>>(){}.getType();
	}

	public static Type seriesListType() {
		return new TypeToken<ThePlatformList<Series>>(){}.getType();
	}

	public static Type entertainmentListType() {
		return new TypeToken<ThePlatformList<EntertainmentProgram>>(){}.getType();
	}

	public static Type userListType() {
		return new TypeToken<ThePlatformList<UserList>>(){}.getType();
	}

	public static Type userListItemListType() {
		return new TypeToken<ThePlatformList<UserListItem>>(){}.getType();
	}
}
