// Stand-in for hu.accedo.commons (the maker's library, not served): turns an input (a RestResponse) into a result.
package hu.accedo.commons.net;

public interface Parser<I, O> {

    O parse(I input);
}
