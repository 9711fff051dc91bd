/*
 * Holds one boolean, set once through the constructor, in a private field.
 */
package tv.accedo.astro.home;

public class BooleanHolder {
        public BooleanHolder(boolean value) {
            this.value = value;
        }

        private boolean value;
    }
