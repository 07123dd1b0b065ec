package com.lorrolio.apps.igub2.ui

import android.graphics.Rect
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * En cas de tenir un RecyclerView amb l'orientació a Horizontal podem especificar els marges d'inici i final
 * @param size_1 Es l'espai que voldriem deixar a l'esquerra del primer item i a la dreta de l'últim
 * @param size_2 Es l'espai que voldriem deixar a la dreta de la resta d'ítems
 */
class MarginDecorationFriendsOfFriend(private val size_1: Int, private val size_2: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        /**
         * itemCount es el nombre de "child" que té el RecyclerView -> recycler.childCount
         */
        val itemCount = parent.childCount
        /**
         * itemPosition es la posicio de l'item al RecyclerView en el que estem (comença desde la posicio 0)
         */
        val itemPosition = parent.getChildAdapterPosition(view)
        val stateItemCount = state.itemCount
        Log.e("DADES childCount", itemCount.toString())
        Log.e("DADES itemPosition", itemPosition.toString())
        Log.e("DADES itemCount", stateItemCount.toString())
        // With three items, position 0 gets left size_1 and right size_2, position 1 gets 0 and
        // size_2, and position 2 gets 0 and size_1. A single item is also the last, so it gets
        // size_1 on both edges.
        if (itemPosition == 0) {
            outRect.left = size_1
            outRect.right = if (state.itemCount == 1) size_1 else size_2
            Log.e("DADES", "1a posició")
        } else if (itemPosition != state.itemCount - 1) {
            outRect.left = 0
            outRect.right = size_2
            Log.e("DADES", "Entre mig")
        } else {
            outRect.left = 0
            outRect.right = size_1
            Log.e("DADES", "Última posició")
        }
    }
}
