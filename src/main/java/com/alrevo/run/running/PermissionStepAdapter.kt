/*
 * Fills a RecyclerView with permission-setup instructions, mixing two row kinds from one list of
 * RunPermissionStep.PermissionStepBean. getItemViewType picks the kind for each position from
 * whether the bean has an image. onCreateViewHolder inflates the layout for that kind, and
 * onBindViewHolder fills it from the same bean, so all three must keep the same image-null rule.
 */
package com.alrevo.run.running

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.RunPermissionStep

class PermissionStepAdapter(private val context: Context,
                            private val stepData:ArrayList<RunPermissionStep.PermissionStepBean>,
                            private val itemClick: () -> Unit):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view-type codes are arbitrary; only their difference matters, because
     * onCreateViewHolder sends any value not equal to titleViewType to the step layout.
     */
    private val titleViewType = 11
    private val stepViewType = 12


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {

        val viewHodlder:RecyclerView.ViewHolder =
                if(titleViewType == viewType){
                    val view = LayoutInflater.from(context).inflate(R.layout.item_run_permission_title,parent,false)
                    TitleViewHolder(view)
                }else{
                    val view = LayoutInflater.from(context).inflate(R.layout.item_run_permission_step,parent,false)
                    StepViewHolder(view)
        }
        return viewHodlder
    }

    override fun getItemCount(): Int {
        return stepData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val bean = stepData[position]

        if(holder is StepViewHolder){
            holder.stepName?.text = bean.stepName
            // getItemViewType routes only beans with an image to StepViewHolder, so in normal use
            // this check passes and the image is set.
            if(bean.image!=null)
                holder.stepImage.setImageResource(bean.image!!)
        }else if(holder is TitleViewHolder){
            // Title rows reuse stepName as their heading text, since heading beans carry no image.
            holder.titleName?.text = bean.stepName
        }

    }

    override fun getItemViewType(position: Int): Int {
        val bean = stepData[position]
        // A bean with no image is a section heading, such as the entries RunPermissionStepHelper
        // adds with a null drawable.
        return if(bean.image == null) titleViewType
            else stepViewType
    }

    inner class StepViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val stepName: TextView = itemView.findViewById(R.id.stepName)

        val stepImage: ImageView = itemView.findViewById(R.id.stepImage)
    }

    inner class TitleViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

        val titleName: TextView = itemView.findViewById(R.id.titleName)
    }

}
