package com.alrevo.run.running

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R

/**
 * One page of RunningMedalsActivity: a medal won by the run just ended. Only the last page gets
 * the track uuid; it carries the button that closes the medals.
 */
class MedalFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_medal, container, false)
        val args = arguments!!
        Glide.with(this).load(args.getString("icon")).into(view.findViewById<ImageView>(R.id.img_medal_icon))
        view.findViewById<TextView>(R.id.txt_medal_name).text = args.getString("name")
        view.findViewById<TextView>(R.id.txt_medal_dsc).text = args.getString("dsc")
        view.findViewById<TextView>(R.id.txt_medal_index).text = "${args.getInt("index") + 1}/${args.getInt("count")}"
        if (!args.getString("track_uuid").isNullOrEmpty()) {
            view.findViewById<View>(R.id.btn_medal_done).visibility = View.VISIBLE
            view.findViewById<View>(R.id.btn_medal_done).setOnClickListener { activity?.finish() }
        }
        return view
    }

    companion object {
        fun newInstance(icon: String, name: String, dsc: String, trackUuid: String, count: Int, index: Int): MedalFragment {
            val fragment = MedalFragment()
            fragment.arguments = Bundle().apply {
                putString("icon", icon)
                putString("name", name)
                putString("dsc", dsc)
                putString("track_uuid", trackUuid)
                putInt("count", count)
                putInt("index", index)
            }
            return fragment
        }
    }
}
