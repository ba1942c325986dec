// Stand-in for the Kotlin Android Extensions view accessors of layout
// portfolio_related_product_fragment (kotlinx.android.synthetic, no longer supported by the Kotlin
// compiler): the accessors that fragments/PortfolioRelatedProductFragment.kt uses, as plain
// extension properties that call findViewById.
package kotlinx.android.synthetic.main.portfolio_related_product_fragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R

val Fragment.relatedProductHeader: LinearLayout
    get() = view!!.findViewById(R.id.relatedProductHeader)

val Fragment.arrowImageView: ImageView
    get() = view!!.findViewById(R.id.arrowImageView)

val Fragment.relatedProductName: TextView
    get() = view!!.findViewById(R.id.relatedProductName)

val Fragment.selectAllToggle: ToggleButton
    get() = view!!.findViewById(R.id.selectAllToggle)

val Fragment.relatedProductListView: RecyclerView
    get() = view!!.findViewById(R.id.relatedProductListView)
