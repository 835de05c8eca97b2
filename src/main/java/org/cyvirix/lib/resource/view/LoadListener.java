/*
 * HttpLoader reports each request's outcome through one of these two calls.
 */
package org.cyvirix.lib.resource.view;

/** The result of an HttpLoader request: the body, or the failure (null when none was caught). */
public interface LoadListener {
	void onSuccess(String response);

	void onFailure(Exception exception);
}
