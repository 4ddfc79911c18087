/*
 * Models a search filter's chosen value in one of three shapes, each sharing a filter name and an
 * optional label.
 */
package ng.jiji.app.pages.search

sealed class FilterValue {
    abstract val filterName: String
    abstract val label: String?

    data class Exact(
        override val filterName: String,
        override val label: String?,
        val value: String? = null
    ) : FilterValue()

    /**
     * Bounds are typed Number, so integers and decimals both fit; each bound defaults to null.
     */
    data class Range(
        override val filterName: String,
        override val label: String?,
        val minValue: Number? = null,
        val maxValue: Number? = null
    ) : FilterValue()

    data class Multi(
        override val filterName: String,
        override val label: String?,
        val values: List<String>? = null
    ) : FilterValue()
}
