/*
 * Lists computers in an anchored popup and passes the user's choices to a
 * ComputerSelectionListener. The popup is its own adapter callback: onSelect reports the computer
 * as connected and onConnect reports it as disconnected. Both then hide the dialog instead of
 * dismissing it. show must run before updateEmptyLabel can toggle the empty label, because the
 * label is looked up there.
 */
package com.ellara.skalaview.popup

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ellara.skalaview.MainWindow
import com.ellara.skalaview.R
import com.ellara.skalaview.discovery.Computer
import com.ellara.skalaview.util.DeviceUtils
import com.ellara.skalaview.util.WrappingLinearLayoutManager

class ComputersPopup(
    activity: MainWindow,
    private val computers: List<Computer>,
    private val listener: ComputerSelectionListener
) : BasePopup(activity),
    ComputersPopupListener {

    /**
     * The adapter is built from the same list that updateEmptyLabel checks for emptiness.
     */
    private val adapter: ComputersAdapter = ComputersAdapter(computers, this, activity)
    private var noComputersLabel: View? = null

    override fun onSelect(computer: Computer) {
        listener.onComputerConnected(computer)
        dialog?.hide()
    }

    override fun onOpenInPhotos() {
        // Opening the picker happens only when the hosting activity is a MainWindow. The chosen
        // image comes back through that activity's result callback.
        val mainWindow = activity as? MainWindow
        if (mainWindow != null) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            mainWindow.startActivityForResult(intent, 1)
        }
    }

    override fun onConnect(computer: Computer) {
        listener.onComputerDisconnected(computer)
        dialog?.hide()
    }

    fun filter(text: String?) {
        adapter.setSelectedComputer(text)
    }

    fun show(anchorView: View) {
        val layout = inflateLayout(R.layout.dialog_computers)
        noComputersLabel = layout.findViewById(R.id.no_computers_label)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = WrappingLinearLayoutManager(activity)
        // Each row is 52 dp, scaled by the device factor from dpToPixels.
        layoutManager.setItemHeight((DeviceUtils.dpToPixels(activity) * 52).toInt())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        updateEmptyLabel()
        showAnchoredTo(anchorView)
    }

    fun updateEmptyLabel() {
        // The adapter is refreshed before the label is toggled, so the list and the empty label
        // reflect the same data.
        adapter.notifyDataSetChanged()
        noComputersLabel?.setVisibility(if (computers.isEmpty()) View.VISIBLE else View.GONE)
    }
}
