package app.log

/**
 * `LOG.withTag(tag)`: the same as the top-level [withTag].
 */
object LOG {
    fun withTag(tag: String): Logger = app.log.withTag(tag)
}
