/*
 * Reads a value from a ValueSource as the caller's chosen type.
 */
package app.typed

/**
 * Reified T supplies the Java class token, so callers pass none.
 */
private inline fun <reified T : Any> readAs(source: ValueSource): T = source.read(T::class.java)
