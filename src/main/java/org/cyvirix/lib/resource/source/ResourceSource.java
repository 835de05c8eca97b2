/*
 * Gives indexed access to WBRes items: a count and lookup by position.
 */
package org.cyvirix.lib.resource.source;

import org.cyvirix.lib.resource.WBRes;

public interface ResourceSource {
	WBRes getResource(int position);
	int getCount();
}
