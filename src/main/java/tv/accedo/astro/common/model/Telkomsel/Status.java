/*
 * Maps integer status codes from -1 to 4 to named constants and back. Each constant has its own
 * code, so from(s.toInt()) returns s. Unrecognised input falls back to ERROR, whose code is 3.
 */
package tv.accedo.astro.common.model.Telkomsel;

public enum Status {
    NO_VALID_BUNDLE, NO_ACTION, NEW_USER, NEW_SUBSCRIPTION, ERROR, NOT_USER;

    @Override
    public String toString() {
        return super.toString();
    }

    public int toInt() {
        switch (this) {
            case NO_VALID_BUNDLE:
                return -1;
            case NO_ACTION:
                return 0;
            case NEW_USER:
                return 1;
            case NEW_SUBSCRIPTION:
                return 2;
            case ERROR:
                return 3;
            case NOT_USER:
                return 4;
        }

        // No constant reaches this return, because the switch above covers all six.
        return 3;
    }

    /**
     * Converts through the decimal string, so from(2) and from("2") both give NEW_SUBSCRIPTION.
     */
    public static Status from(int value) {
        return from(Integer.toString(value));
    }

    public static Status from(String value) {
        switch (value) {
            case "-1":
                return NO_VALID_BUNDLE;
            case "0":
                return NO_ACTION;
            case "1":
                return NEW_USER;
            case "2":
                return NEW_SUBSCRIPTION;
            case "3":
                return ERROR;
            case "4":
                return NOT_USER;
        }

        // Unknown values fall back to ERROR
        return ERROR;
    }
}
