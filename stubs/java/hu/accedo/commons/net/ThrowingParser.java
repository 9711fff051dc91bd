// Stand-in for hu.accedo.commons (the maker's library, not served): turns an input (a RestResponse) into a result, or throws E.
package hu.accedo.commons.net;

public interface ThrowingParser<I, O, E extends Exception> {

    O parse(I input) throws E;
}
