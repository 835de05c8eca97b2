/*
 * A two-value switch that resources use to pick where their files are read from.
 */
package org.cyvirix.lib.io;

/** Where a resource's files are: in the assets or in a folder on the storage. */
public enum FileLocation {
    ASSERT, SDCARD
}
