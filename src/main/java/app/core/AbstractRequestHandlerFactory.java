/*
 * Abstract base that turns a request context, its request info and its options into a request
 * handler.
 */
package app.core;

import app.request.RequestOptions;

public abstract class AbstractRequestHandlerFactory implements RequestHandlerSource {
    public abstract RequestHandler createHandler(RequestContext context, RequestInfo info, RequestOptions options);
}
