/*
 * Serializable root of the program models, with a fixed serialVersionUID.
 */
package tv.accedo.astro.common.model.programs;

import java.io.Serializable;

public class CommonProgram implements Serializable {
    private static final long serialVersionUID = -6486068081743912251L;
}
