package ng.jiji.app.pages.profile_new.leads

import android.view.View
import android.widget.TextView
import ng.jiji.app.R
import ng.jiji.ui_theme.Colors
import ng.jiji.utils.texts.TextUtils
import ng.jiji.views.cells.TypedViewHolder
import ng.jiji.views.progress.ArcProgressBar

/**
 * Binds the leads summary header: up to four arc bars plus four count blocks, which all share one
 * click listener.
 */
class LeadsHeaderHolder(itemView: View,
                        listener: View.OnClickListener?)
    :
    TypedViewHolder(itemView, R.layout.item_leads_header) {

    private val progress: List<ArcProgressBar>

    private val statsBlock: View
    private val callbackStatsBlock: View
    private val chatsStatsBlock: View
    private val phoneViewsStatsBlock: View
    private val savedAdsStatsBlock: View

    init {

        // listOfNotNull drops any id that is not an ArcProgressBar, but bind() indexes up to
        // progress[3], so the layout must supply all four bars.
        progress = listOfNotNull(
            itemView.findViewById<View>(R.id.progress1) as? ArcProgressBar,
            itemView.findViewById<View>(R.id.progress2) as? ArcProgressBar,
            itemView.findViewById<View>(R.id.progress3) as? ArcProgressBar,
            itemView.findViewById<View>(R.id.progress4) as? ArcProgressBar)

        statsBlock = itemView.findViewById(R.id.stats_block)
        callbackStatsBlock = itemView.findViewById(R.id.progress_callbacks)
        chatsStatsBlock = itemView.findViewById(R.id.progress_chat_requests)
        phoneViewsStatsBlock = itemView.findViewById(R.id.progress_phone_views)
        savedAdsStatsBlock = itemView.findViewById(R.id.progress_saved_ads)

        // One listener serves all four blocks; bind() puts the block's LeadStats in its tag.
        callbackStatsBlock.setOnClickListener(listener)
        chatsStatsBlock.setOnClickListener(listener)
        phoneViewsStatsBlock.setOnClickListener(listener)
        savedAdsStatsBlock.setOnClickListener(listener)
    }

    fun bind(leadsStats: ProfileLeadsStats?,
             animated: Boolean = true
    ) {

        // Every bar and count block is hidden first, so a rebind with fewer stats leaves none of
        // the previous ones showing.
        with(statsBlock) { visibility = View.VISIBLE

            progress.forEach { progressBar ->
                progressBar.visibility = View.GONE
            }
            callbackStatsBlock.visibility = View.GONE
            chatsStatsBlock.visibility = View.GONE
            phoneViewsStatsBlock.visibility = View.GONE
            savedAdsStatsBlock.visibility = View.GONE

            leadsStats?.let { stats->

                val barsForAnimate: List<ArcProgressBar>
                val themesForAnimate: List<Triple<Int/*progress*/, Int/*shadow*/, Int/*track*/>>
                // LeadType has exactly four values, so else means all four stats are present. With
                // fewer stats, the rightmost bars are used.
                when (stats.stats.size) {
                    3 -> {
                        barsForAnimate = listOf(progress[1], progress[2], progress[3])
                        themesForAnimate = listOf(orangeTheme, lightGreenTheme, lightOrangeTheme)
                    }
                    2 -> {
                        barsForAnimate = listOf(progress[2], progress[3])
                        themesForAnimate = listOf(lightGreenTheme, lightOrangeTheme)
                    }
                    1 -> {
                        barsForAnimate = listOf(progress[2])
                        themesForAnimate = listOf(orangeTheme)
                    }
                    // An empty map never enters the loop below, so this bar stays hidden.
                    0 -> {
                        barsForAnimate = listOf(progress[2])
                        themesForAnimate = listOf(orangeTheme)
                    }
                    else -> {
                        barsForAnimate = progress
                        themesForAnimate = listOf(greenTheme, orangeTheme, lightGreenTheme, lightOrangeTheme)
                    }
                }
                // Bars and themes are assigned in LeadType declaration order, skipping types with
                // no stats. The index therefore never exceeds the number of map entries.
                var index = 0
                LeadType.values().forEach { leadType ->
                    stats.stats[leadType]?.let { leadStats ->
                        val coefficient = (leadStats.totalCount - leadStats.newCount).toFloat() / leadStats.totalCount.toFloat()
                        val theme = themesForAnimate[index]

                        with(barsForAnimate[index]) {
                            visibility = View.VISIBLE

                            setColors(theme.first, theme.second, theme.third)
                            if (animated)
                                setProgressAnimated(coefficient, 2000L)
                            else
                                setProgress(coefficient)
                        }
                        // The count block is found by type rather than by index, so it always
                        // matches its lead type.
                        with(getStatsCountView(leadType)) {
                            visibility = View.VISIBLE

                            tag = leadStats
                            findViewById<View>(R.id.counts).run {
                                (this as TextView).text = formatProgressText(leadStats, Colors.toHexRGB(Colors.middleColor(theme.first, theme.second, 0.5f)))
                            }
                        }
                        index++
                    }
                }
            }
        }
    }

    private fun formatProgressText(stats: LeadStats, color: String): CharSequence {
        // This renders "processed/total", e.g. "6/10", with the processed part bold and coloured.
        return TextUtils.html("<b><font color=#$color>${stats.totalCount - stats.newCount}</font></b>/${stats.totalCount}")
    }

    private fun getStatsCountView(leadType: LeadType): View {
        return when (leadType) {
            LeadType.START_CHAT -> chatsStatsBlock
            LeadType.CALLBACK_REQUEST -> callbackStatsBlock
            LeadType.PHONE_VIEW -> phoneViewsStatsBlock
            LeadType.SAVE_AD_TO_FAV -> savedAdsStatsBlock
        }
    }

    companion object {
        /**
         * Each entry is progress, shadow and track colour. Track colours use a low alpha.
         */
        val greenTheme = Triple(
            0xFF60CB5D.toInt(),
            0xFF096F00.toInt(),
            0x1A3DB83A)

        val orangeTheme = Triple(
            0xFFEC7100.toInt(),
            0xFFFFE74A.toInt(),
            0x1AFFA010)

        /**
         * In the light themes, progress and shadow are the same colour.
         */
        val lightGreenTheme = Triple(
            0xFFA3DCA2.toInt(),
            0xFFA3DCA2.toInt(),
            0x1A3DB83A)

        val lightOrangeTheme = Triple(
            0xFFFFC46B.toInt(),
            0xFFFFC46B.toInt(),
            0x1AFFA010)
    }

}
