package org.cyvirix.lib.resource;

/** A view that shows resources; WBRes.attach takes one. */
public interface ResourceWidget {
}
