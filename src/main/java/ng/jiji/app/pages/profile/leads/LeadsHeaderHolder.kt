package ng.jiji.app.pages.profile.leads

import android.view.View
import android.widget.TextView

import ng.jiji.app.R
import ng.jiji.ui_theme.Colors
import ng.jiji.utils.texts.TextUtils
import ng.jiji.views.cells.TypedViewHolder
import ng.jiji.views.progress.ArcProgressBar

class LeadsHeaderHolder(itemView: View, listener: View.OnClickListener?) :
    TypedViewHolder(itemView, R.layout.item_leads_header) {

    companion object {
        /**
         * Each theme is (primary, secondary, background). The first two need toInt() because those
         * literals exceed Int and are typed Long. Backgrounds use a 0x1A alpha, about 10% opacity.
         */
        val greenTheme = Triple(
            0xFF60CB5D.toInt(),
            0xFF096F00.toInt(),
            0x1A3DB83A
        )
        val orangeTheme = Triple(
            0xFFEC7100.toInt(),
            0xFFFFE74A.toInt(),
            0x1AFFA010
        )
        /**
         * The light themes use one colour at both ends, so the middle colour of the counts text
         * equals that colour.
         */
        val lightGreenTheme = Triple(
            0xFFA3DCA2.toInt(),
            0xFFA3DCA2.toInt(),
            0x1A3DB83A
        )
        val lightOrangeTheme = Triple(
            0xFFFFC46B.toInt(),
            0xFFFFC46B.toInt(),
            0x1AFFA010
        )
    }

    /**
     * The indexing in bind assumes the layout provides all four bars. A missing one shrinks this
     * list and shifts or breaks progress[1..3].
     */
    private val progress = listOfNotNull(
        itemView.findViewById<View>(R.id.progress1) as? ArcProgressBar,
        itemView.findViewById<View>(R.id.progress2) as? ArcProgressBar,
        itemView.findViewById<View>(R.id.progress3) as? ArcProgressBar,
        itemView.findViewById<View>(R.id.progress4) as? ArcProgressBar
    )
    private val statsBlock: View = itemView.findViewById(R.id.stats_block)

    private val callbackStatsBlock: View = itemView.findViewById(R.id.progress_callbacks)
    private val chatsStatsBlock: View = itemView.findViewById(R.id.progress_chat_requests)
    private val phoneViewsStatsBlock: View = itemView.findViewById(R.id.progress_phone_views)
    private val savedAdsStatsBlock: View = itemView.findViewById(R.id.progress_saved_ads)

    init {
        callbackStatsBlock.setOnClickListener(listener)
        chatsStatsBlock.setOnClickListener(listener)
        phoneViewsStatsBlock.setOnClickListener(listener)
        savedAdsStatsBlock.setOnClickListener(listener)
    }

    fun bind(leadsStats: ProfileLeadsStats?, animated: Boolean = true) {

        // Every bar and block is hidden before showing, so a rebound holder keeps nothing from its
        // previous stats.
        statsBlock.visibility = View.VISIBLE

        progress.forEach { it.visibility = View.GONE }

        callbackStatsBlock.visibility = View.GONE
        chatsStatsBlock.visibility = View.GONE
        phoneViewsStatsBlock.visibility = View.GONE
        savedAdsStatsBlock.visibility = View.GONE

        if (leadsStats != null) {

            val progressBars: List<ArcProgressBar>
            val themes: List<Triple<Int, Int, Int>>

            // The number of lead types with stats picks which bars are used. Fewer types use the
            // right-most bars, and an empty map shows none.
            when (leadsStats.stats.size) {
                3 -> {
                    progressBars = listOf(progress[1], progress[2], progress[3])
                    themes =
                        listOf(
                            orangeTheme,
                            lightGreenTheme, lightOrangeTheme
                        )
                }
                2 -> {
                    progressBars = listOf(progress[2], progress[3])
                    themes = listOf(lightGreenTheme, lightOrangeTheme)
                }
                0, 1 -> {
                    progressBars = listOf(progress[2])
                    themes = listOf(orangeTheme)
                }
                else -> {
                    progressBars = progress
                    themes =
                        listOf(
                            greenTheme, orangeTheme,
                            lightGreenTheme, lightOrangeTheme
                        )
                }
            }

            // bars and themes are taken in order, one per lead type that has stats
            var index = 0
            // Types are visited in enum order, and index counts only types that have stats. Bars
            // and themes therefore follow enum order, not map order.
            LeadType.values().forEach { type ->
                leadsStats.stats[type]?.let { stats ->
                    val progressValue =
                        (stats.totalCount - stats.newCount).toFloat() / stats.totalCount
                    val (primary, _, back) = themes[index]
                    val progressBar = progressBars[index]
                    progressBar.visibility = View.VISIBLE
                    progressBar.setColors(primary, themes[index].second, back)
                    if (animated) {
                        progressBar.setProgressAnimated(progressValue, 2000)
                    } else {
                        progressBar.progress = progressValue
                    }
                    val statsBlock = type.asStatsCountView()
                    statsBlock.visibility = View.VISIBLE

                    // The click listener can read the stats for this block from its tag.
                    statsBlock.tag = stats

                    statsBlock.findViewById<TextView>(R.id.counts)
                        .text = formatProgressText(
                        stats,
                        Colors.toHexRGB(Colors.middleColor(primary, themes[index].second, .5f))
                    )
                    index++
                }
            }
        }
    }

    /**
     * Produces e.g. "6/10" with the handled count bold and coloured. The color value must come
     * without a leading '#'.
     */
    private fun formatProgressText(stats: LeadStats, color: String): CharSequence {
        return TextUtils
            .html("<b><font color=#$color>${stats.totalCount - stats.newCount}</font></b>/${stats.totalCount}")
    }

    /**
     * This when is exhaustive, so a new LeadType needs its own block here.
     */
    private fun LeadType.asStatsCountView(): View = when (this) {
        LeadType.CALLBACK_REQUEST -> callbackStatsBlock
        LeadType.PHONE_VIEW -> phoneViewsStatsBlock
        LeadType.SAVE_AD_TO_FAV -> savedAdsStatsBlock
        LeadType.START_CHAT -> chatsStatsBlock
    }
}
