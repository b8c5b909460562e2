package com.example.rifeprojectv2.custom

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.example.rifeprojectv2.R

import java.util.ArrayList
import java.util.Calendar

class FRCalendar(val fmm: FragmentManager) : BaseMultiViewData {
    /**
     * Holds 241 months, from 120 months before to 120 months after the month of construction.
     * Index 120 is the current month. Each entry keeps the day and time of construction.
     */
    val mountList: ArrayList<Calendar> =
        (-120..120).map { deltaMonth ->
            val cl: Calendar = Calendar.getInstance()
            cl.add(Calendar.MONTH, deltaMonth)
            cl
        } as ArrayList<Calendar>

    override fun getType(): Int {
        // Identity hash, so the type differs per instance, not per class.
        return this.hashCode()
    }

    override fun getName(): String {
        return ""
    }

    override fun getLayout(): Int {
        return R.layout.custom_calendar
    }

    override fun getDataModel(): String {
        return ""
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getView(rootView: View): FRCalendarView {
        return FRCalendarView(rootView)
    }

    inner class FRCalendarView(itemView: View) : BaseMultiViewHolder(itemView) {
        override fun bindType(item: BaseMultiViewData) {
            val pagerr: WrapContentViewPagerr =
                this.itemView.findViewById(R.id.custom_calendar_pager)
                    ?: return
            // State is not restored, so the pager always starts on the page set below.
            pagerr.setSaveEnabled(false)
            pagerr.adapter = MonthAdapter()
            // Index 120 is delta 0 in mountList.
            pagerr.currentItem = 120// now
            // The hosting context must be a LifecycleOwner. Each bindType call registers another
            // set of observers.
            FRCalendarOBSSwipe.observe(
                this.itemView.context as LifecycleOwner,
                Observer { it ->
                    when (it) {
                        SWIPE.LEFT -> {
                            // The bounds keep the index within 0 until mountList.size.
                            if (pagerr.currentItem > 0) {
                                pagerr.setCurrentItem(pagerr.currentItem - 1, false)
                            }
                        }
                        SWIPE.RIGHT -> {
                            if (pagerr.currentItem < this@FRCalendar.mountList.size - 1) {
                                pagerr.setCurrentItem(pagerr.currentItem + 1, false)
                            }
                        }
                    }
                    return@Observer
                }
            )
            FRCalendarChangeMonth.observe(
                this.itemView.context as LifecycleOwner,
                Observer {
                    it?.let { month ->
                        for ((index, cal) in this@FRCalendar.mountList.withIndex()) {
                            if (cal.isSameMonth(month)) {
                                pagerr.currentItem = index
                            }
                        }
                    }
                }
            )
            FRCalendarGotoToday.observe(
                this.itemView.context as LifecycleOwner,
                Observer {
                    it?.let { today ->
                        FRInitialDate = today
                        for ((index, cal) in this@FRCalendar.mountList.withIndex()) {
                            if (cal.isSameMonth(today)) {
                                pagerr.currentItem = index
                                // The click runs only if a today view is set, after the page
                                // switch.
                                FRTodayView?.performClick()
                            }
                        }
                    }
                }
            )
            // This listener is added after the initial page is set, so the starting month is not
            // posted. Later jumps, including those above, are posted.
            pagerr.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    FRCalendarOBSMonthChanged.postValue(this@FRCalendar.mountList[position])
                }
            })
        }
    }

    inner class MonthAdapter :
        FragmentStatePagerAdapter(this@FRCalendar.fmm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return MonthFragment.new(this@FRCalendar.mountList[position].timeInMillis)
        }

        override fun getCount(): Int {
            return this@FRCalendar.mountList.size
        }
    }
}
