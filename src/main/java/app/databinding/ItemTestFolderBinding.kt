/*
 * Binds item_test_folder's views into typed fields. inflate goes through inflateTestFolderLayout
 * and passes the inflated root to bind, which casts it to LinearLayout and looks up the eight
 * children by id. The layout has no includes, so unlike the fragment binding each field refers to
 * a separate view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.classplus.app.R

/** Written by hand in the shape of a generated view binding: layout item_test_folder (a test's share sheet). */
class ItemTestFolderBinding private constructor(
    val root: LinearLayout,
    val ivIcon: ImageView,
    val tvName: TextView,
    val btnClose: Button,
    val tvAttempts: TextView,
    val tvTime: TextView,
    val tvUrl: TextView,
    val llCopyLink: LinearLayout,
    val llWhatsappShare: LinearLayout
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflateTestFolderLayout(inflater, R.layout.item_test_folder, parent, attachToParent))

        /**
         * A root other than LinearLayout throws ClassCastException. When attached, the root handed
         * over is the item itself, not the parent.
         */
        @JvmStatic
        fun bind(view: View) = ItemTestFolderBinding(
            view as LinearLayout, view.findViewById(R.id.iv_icon), view.findViewById(R.id.tv_name),
            view.findViewById(R.id.btn_close), view.findViewById(R.id.tv_attempts), view.findViewById(R.id.tv_time),
            view.findViewById(R.id.tv_url), view.findViewById(R.id.ll_copy_link), view.findViewById(R.id.ll_whatsapp_share)
        )
    }
}
