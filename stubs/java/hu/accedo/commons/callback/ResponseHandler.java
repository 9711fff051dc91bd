// Stand-in for hu.accedo.commons (the maker's library, not served): a callback that receives one result.
package hu.accedo.commons.callback;

public interface ResponseHandler<T> {

    void execute(T result);
}
