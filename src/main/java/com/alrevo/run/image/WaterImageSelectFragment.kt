/*
 * Presents nine bundled water images in a three-column grid and reports the tapped item's position
 * to the registered PositionCallBack. The drawable list is built once when the fragment is
 * constructed and handed to the ImageAdapter on each onCreateView. The listener forwards only the
 * position, so a receiver must interpret it against the order of resIds.
 */
package com.alrevo.run.image

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment

import me.alnerix.imageselect.ImageAdapter

class WaterImageSelectFragment : BaseFragment() {

  private var recyclerView: RecyclerView? = null

  private var adapter: ImageAdapter? = null

  private var callBack: PositionCallBack? = null

  /**
   * Order here fixes positions in this list: run_water_1 is position 0 and run_water_9 is position
   * 8.
   */
  private var resIds: ArrayList<Int> = ArrayList()

  /**
   * Runs at construction, so the list is filled once even if the view is recreated.
   */
  init {
    resIds.add(R.drawable.run_water_1)
    resIds.add(R.drawable.run_water_2)
    resIds.add(R.drawable.run_water_3)
    resIds.add(R.drawable.run_water_4)
    resIds.add(R.drawable.run_water_5)
    resIds.add(R.drawable.run_water_6)
    resIds.add(R.drawable.run_water_7)
    resIds.add(R.drawable.run_water_8)
    resIds.add(R.drawable.run_water_9)
  }


  override fun onCreateView(
    inflater: LayoutInflater?, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val rootView = inflater?.inflate(R.layout.image_select_recyclerview, container, false)
    recyclerView = rootView?.findViewById(R.id.image_select_recyclerview)
    recyclerView?.layoutManager = GridLayoutManager(context, 3)
    adapter = ImageAdapter(context!!)
    recyclerView?.adapter = adapter
    adapter?.replaceData(resIds)
    adapter?.setListener(object : ImageAdapter.OnImageClickListener {
      override fun onClick(resId: Int, position: Int) {
        // The resource id is ignored, and a missing callback drops the tap.
        callBack?.onPositionSelected(position)
      }
    })
    return rootView
  }


  override fun onDestroy() {
    super.onDestroy()
  }


  override fun onStart() {
    super.onStart()

  }

  override fun onResume() {
    super.onResume()
  }

  fun setCallBack(callBack: PositionCallBack) {
    this.callBack = callBack
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  interface PositionCallBack {
    fun onPositionSelected(position: Int)
  }
}
