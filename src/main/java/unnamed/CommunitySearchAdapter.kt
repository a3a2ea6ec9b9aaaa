/*
 * Backs a RecyclerView of community search suggestions. It keeps the full list of
 * CommunitySearchBean items and derives a filtered list of those whose name or code contains the
 * current keyword. Each row is drawn with the keyword's exact occurrences colored. setKeyword and
 * setData both rebuild the filtered list and then call notifyDataSetChanged, so getItemCount and
 * onBindViewHolder always work on filteredData. Row clicks go to the optional callback with the
 * filtered item and its position, and tipsType picks the row icon and whether the code view is
 * shown.
 */
package unnamed

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication

/**
 * originalData is the caller's mutable list, not a copy, because setData clears and refills that
 * same list object. A tipsType of 1 selects the topic icon and hides the code view; any other
 * value selects the variety icon.
 */
internal class CommunitySearchAdapter(
    private val context: Context,
    private val originalData: MutableList<CommunitySearchBean>,
    private val clickCallback: OnItemClickListener<Any>?,
    private val tipsType: Int
) : RecyclerView.Adapter<CommunitySearchAdapter.TipsViewHolder>() {
    /**
     * Rebuilt from originalData and keyword together and never edited in place.
     */
    private var filteredData: List<CommunitySearchBean>
    private var keyword = ""

    init {
        // Runs after keyword has been set to the empty string, and contains("") is true for every
        // string, so the first filtered list holds every item.
        filteredData = filterItems()
    }

    fun setKeyword(value: String) {
        // Trimmed so " ab " filters and highlights the same as "ab"; a blank value trims to empty
        // and shows every item.
        keyword = value.trim()
        refreshFiltered()
    }

    fun setData(originalData: List<CommunitySearchBean>) {
        this.originalData.clear()
        this.originalData.addAll(originalData)
        refreshFiltered()
    }

    private fun refreshFiltered() {
        filteredData = filterItems()
        notifyDataSetChanged()
    }

    private fun filterItems(): List<CommunitySearchBean> {
        val result = mutableListOf<CommunitySearchBean>()
        for (item in originalData) {
            // Matching ignores case, so keyword "ag" keeps an item named "AG2406".
            val nameMatch = item.getName().contains(keyword, ignoreCase = true)
            val codeMatch = item.getCode().contains(keyword, ignoreCase = true)
            if (codeMatch || nameMatch) {
                result.add(item)
            }
        }
        return result
    }

    class TipsViewHolder(
        val rootView: View,
        val tvItem: TextView,
        val ivCommunitySearchType: ImageView,
        val tvStockCode: TextView
    ) : RecyclerView.ViewHolder(rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipsViewHolder {
        val rootView: View =
            LayoutInflater.from(context).inflate(
                R.layout.community_search_variety_tips_item,
                parent,
                false
            )
        val tvItem: TextView = rootView.findViewById<TextView>(R.id.tvItem)!!
        val ivCommunitySearchType: ImageView = rootView.findViewById<ImageView>(R.id.ivCommunitySearchType)!!
        val tvStockCode: TextView = rootView.findViewById<TextView>(R.id.tvStockCode)!!

        return TipsViewHolder(rootView, tvItem, ivCommunitySearchType, tvStockCode)
    }

    override fun onBindViewHolder(holder: TipsViewHolder, position: Int) {
        val name = filteredData[position].getName()
        val code = filteredData[position].getCode()
        holder.tvItem.text = highlightKeyword(name)
        holder.tvStockCode.text = highlightKeyword(code)

        // The listener is replaced on every bind, so it carries the position from the latest bind
        // of this holder.
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickCallback != null) {
                    clickCallback!!.onItemClick(
                        this@CommunitySearchAdapter,
                        filteredData[position],
                        holder.rootView,
                        position
                    )
                }
            }
        })

        if (tipsType == 1) {
            holder.ivCommunitySearchType.setImageResource(R.drawable.community_topic_icon)
            // The else branch never sets the view back to VISIBLE; rows stay consistent only
            // because tipsType is fixed for the adapter's lifetime.
            holder.tvStockCode.visibility = View.GONE
        } else {
            holder.ivCommunitySearchType.setImageResource(R.drawable.community_search_icon_variety)
        }
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    /**
     * Colors the first match and then recurses on the rest of content. For content "abcab" and
     * keyword "ab": startIndex is 0 and keywordEnd is 2, so "ab" is colored. The call on "cab"
     * then appends "c" and a colored "ab". In that call keywordEnd is 3, the check 4 <= 3 fails,
     * and recursion stops.
     */
    private fun highlightKeyword(content: String): CharSequence {
        if (keyword.isEmpty() || content.isEmpty()) return content
        // indexOf is case-sensitive, unlike filterItems, so in the "ag"/"AG2406" example the row
        // is shown but nothing is colored.
        val startIndex = content.indexOf(keyword)
        if (startIndex < 0) return content

        val spannable = SpannableStringBuilder()
        spannable.append(content.substring(0, startIndex))

        // At this point the builder holds exactly the first startIndex characters of content, so
        // keywordStart equals startIndex and keywordEnd is also the index in content just past the
        // match.
        val keywordStart = spannable.length
        val keywordEnd = keywordStart + keyword.length
        // Appending keyword instead of the matched slice of content gives the same text, because
        // the match was exact.
        spannable.append(keyword)
        spannable.setSpan(
            ForegroundColorSpan(HexinApplication.getResColor(R.color.new_color_4765c4)),
            keywordStart, keywordEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Highlight further occurrences in the remaining text
        if ((keywordEnd + 1) <= content.length) {
            // Runs only when text remains after the match; appending the returned builder keeps
            // the spans set inside it.
            spannable.append(highlightKeyword(content.substring(keywordEnd)))
        }
        return spannable
    }
}
