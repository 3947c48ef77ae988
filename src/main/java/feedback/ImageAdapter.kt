/*
 * Backs the feedback picture grid with two lists: picList holds the path and bitmap of each shown
 * picture, and uriList is kept index for index beside it. Nothing in this class adds to either
 * list. A delete removes the same index from both lists, so they must stay the same length and in
 * the same order.
 */
package feedback

import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ItemFeedbackAddImageBinding
import com.talsato.getinsfollow.databinding.ItemFeedbackImageBinding

/**
 * Feedback image grid: the picked pictures, then an add cell. A click on a picture or on the add
 * cell asks the host for the storage permission with that position (the picture to replace, or
 * the end to append); the delete mark removes a picture.
 */
class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pairs a picture's path, returned by getPicPathList, with the bitmap shown in its cell.
     */
    class PicItem(val path: String, val bitmap: Bitmap)

    interface OnItemClickListener {
        /**
         * The action is the adapter position: a picture's index to replace it, or picList.size for
         * the add cell.
         */
        fun requestStoragePermission(action: Int)
    }

    val picList = ArrayList<PicItem>()
    val uriList = ArrayList<Uri>()
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun getItems(): MutableList<PicItem> = picList

    fun getPicPathList(): List<String> = picList.map { it.path }

    /**
     * Returns the same list as getPicPathList.
     */
    fun getSelectedPaths(): List<String> = getPicPathList()

    fun removePic(position: Int) {
        picList.removeAt(position)
    }

    /**
     * There is always one cell more than pictures; with 3 pictures there are 4 cells, and position
     * 3 is the add cell.
     */
    override fun getItemCount(): Int = picList.size + 1

    /**
     * With 3 pictures, positions 0 to 2 give type 0 and position 3 gives type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position < picList.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val root = if (viewType == 0) ItemFeedbackImageBinding.inflate(inflater, parent, false).root
        else ItemFeedbackAddImageBinding.inflate(inflater, parent, false).root
        // An anonymous holder is used; child views are looked up by id when a cell is bound.
        return object : RecyclerView.ViewHolder(root) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both item layouts must contain grid_view_img, because it is looked up for either view
        // type.
        val image = holder.itemView.findViewById<ImageView>(R.id.grid_view_img)
        // adapterPosition is read when the click happens, not at bind time, so it stays correct
        // after earlier pictures are removed.
        image.setOnClickListener { listener?.requestStoragePermission(holder.adapterPosition) }
        if (position < picList.size) {
            image.setImageBitmap(picList[position].bitmap)
            holder.itemView.findViewById<ImageView>(R.id.delete_img).setOnClickListener {
                val index = holder.adapterPosition
                removePic(index)
                // uriList must have an entry at every picture index, or this throws
                // IndexOutOfBoundsException.
                uriList.removeAt(index)
                // Everything is refreshed, because every later picture and the add cell shift down
                // by one.
                notifyDataSetChanged()
            }
        }
    }
}
