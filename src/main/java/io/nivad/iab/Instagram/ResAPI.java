package io.nivad.iab.Instagram;

/**
 * The answer of one InstagramAPI call, given on the calling thread.
 */
public interface ResAPI {

    /** HTTP 2xx; the body. */
    void Successful(String body);

    /** Answered with another status; the body. */
    void Fail(String body);

    /** No answer (connection refused, timeout, I/O error). */
    void Error();

    /** The call failed otherwise. */
    void Exception();
}
