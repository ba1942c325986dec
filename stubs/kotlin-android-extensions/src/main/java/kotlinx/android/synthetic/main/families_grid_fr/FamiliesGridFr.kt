// Stand-in for the Kotlin Android Extensions view accessors of layout families_grid_fr
// (kotlinx.android.synthetic, no longer supported by the Kotlin compiler): the accessors that
// fragments/FamiliesGridFr.kt uses, as plain extension properties that call findViewById.
package kotlinx.android.synthetic.main.families_grid_fr

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R

val Fragment.recyclerView: RecyclerView
    get() = view!!.findViewById(R.id.recyclerView)
