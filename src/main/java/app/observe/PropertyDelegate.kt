package app.observe

import kotlin.properties.ReadWriteProperty

/**
 * A read-write delegate of any value for any owner.
 */
interface PropertyDelegate : ReadWriteProperty<Any?, Any?>
