/*
 * Hosts three child screens (a general dashboard, trends and a logbook) in one container and
 * switches between them through tab buttons, a toolbar menu and a back button. onViewCreated
 * creates the children, picks the home tab from the user's config and adds the first child. Every
 * later switch goes through showChildFragment, which hides the current child, adds or shows the
 * target and records it in currentFragment. The calendar menu item opens a date picker whose
 * result onDateSet sends to the logbook or the general dashboard, depending on which child is
 * visible. The tab click handlers dereference the menu item fields with !!, so they need
 * onCreateOptionsMenu to have run first.
 */
package com.fenbedex.fenbedex.pages.main.dashboard

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.manager.AnalyticsManager
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.pages.main.account.conversations.ConversationsActivity
import com.fenbedex.fenbedex.pages.main.dashboard.book.LogbookFragment
import com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralFragment
import com.fenbedex.fenbedex.pages.main.dashboard.trends.TrendsFragment
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha
import com.fenbedex.fenbedex.views.TextViewBtnAlpha
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnDateSetListener so the date picker opened in showDatePicker reports the chosen day
 * back to onDateSet.
 */
class DashboardFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Panel holding the tab buttons; the menuCurrent item toggles it, and every tab switch hides
     * it again.
     */
    private var menuView: View? = null
    private var generalTab: TextViewBtnAlpha? = null
    private var trendsTab: TextViewBtnAlpha? = null
    private var bookTab: TextViewBtnAlpha? = null
    /**
     * Tab currently highlighted; each switch clears its selection before selecting the new tab, so
     * it must be set (done in onViewCreated) before any switch.
     */
    private var selectedTab: TextViewBtnAlpha? = null

    private var backButton: ImageViewBtnAlpha? = null

    private var messageLayout: RelativeLayout? = null
    private var messageButton: ImageButton? = null

    /**
     * Created afresh in each onViewCreated and then only hidden or shown, so a child keeps its
     * state across tab switches.
     */
    private var generalFragment: Fragment? = null
    private var trendsFragment: Fragment? = null
    private var bookFragment: Fragment? = null

    /**
     * Visible child, compared by identity (===) against the three fields above to route menu, back
     * and date events.
     */
    private var currentFragment: Fragment? = null

    private var titleView: TextView? = null

    /**
     * Both menu item fields are null until onCreateOptionsMenu runs.
     */
    private var currentMenuItem: MenuItem? = null
    private var calendarMenuItem: MenuItem? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuCurrent -> {
                // Opening the panel also hides the calendar item; closing it does not bring the
                // item back.
                if (menuView!!.isShown) {
                    menuView!!.visibility = View.GONE
                } else {
                    menuView!!.visibility = View.VISIBLE
                    calendarMenuItem!!.isVisible = false
                }
                true
            }

            R.id.menuCalendar -> {

                // Earliest selectable day is three months back, with the year rolling over: on 10
                // January the minimum is 10 October of the previous year.
                val minDate = Calendar.getInstance()
                minDate.add(Calendar.MONTH, -3)

                // Both the latest selectable day and the preselected day are today.
                val maxDate = Calendar.getInstance()
                maxDate.time = Date()

                val date = Calendar.getInstance()
                date.time = Date()

                showDatePicker(minDate, maxDate, date)

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // True when at least one dashboard section is enabled for the user.
    private fun hasDashboardAccess(): Boolean {

        return AppState.getInstance().primaryConfig.userCustom.let {
            it.hasGlycemiaChart || it.hasInsulinCarbs || it.hasAverageGlycemia || it.hasSteps
        }
    }

    private fun updateTabs(backClicked: Boolean) {

        // A single rule fixes the home tab here and in onViewCreated, onHiddenChanged and the book
        // tab handler: the general dashboard if the logbook is not forced and some dashboard
        // section is enabled, otherwise the logbook.
        if (!AppState.getInstance().primaryConfig.userCustom.showLogBook
            && hasDashboardAccess()
        ) {
            menuView!!.visibility = View.GONE
            // The child is switched only when backClicked is true; otherwise only the highlight,
            // title and back button change.
            if (backClicked) {
                showChildFragment(generalFragment)
            }
            selectedTab!!.isSelected = false
            generalTab!!.isSelected = true
            backButton!!.visibility = View.GONE
            selectedTab = generalTab
            titleView!!.text = context!!.resources.getString(R.string.dashboard)
        } else {
            titleView!!.text = context!!.resources.getString(R.string.book_title)
            backButton!!.visibility = View.GONE
            menuView!!.visibility = View.GONE
            if (backClicked) {
                showChildFragment(bookFragment)
            }
            selectedTab!!.isSelected = false
            bookTab!!.isSelected = true
            selectedTab = bookTab
        }

        // Only shows the message layout when notes exist; it never hides it.
        if (AppState.getInstance().notes.size != 0) {
            showMessageLayout()
        }
    }

    private fun showDatePicker(minDate: Calendar, maxDate: Calendar, date: Calendar) {

        // The cast holds because onViewCreated always assigns a LogbookFragment. dayCalendars is
        // read even when the picker is opened from the general screen.
        val bookFragment = bookFragment as LogbookFragment
        val dayCalendars = bookFragment.dayCalendars

        // Calendar.MONTH is zero-based, as the picker expects, so no offset is needed.
        val datePickerDialog = DatePickerDialog.newInstance(
            this,
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.setMinDate(minDate)
        datePickerDialog.setMaxDate(maxDate)

        // Only the logbook restricts the selectable days
        if (currentFragment != null && currentFragment === this.bookFragment as LogbookFragment) {
            datePickerDialog.setSelectableDays(dayCalendars.toTypedArray())
        }

        // Needs the fragment to be attached; requireFragmentManager throws otherwise.
        datePickerDialog.show(requireFragmentManager(), "Datepickerdialog")
    }

    private fun showChildFragment(fragment: Fragment?) {
        // Switching to the child already shown does nothing.
        if (fragment !== currentFragment) {
            val transaction: FragmentTransaction
            // A child is added to the container the first time it is shown and is only hidden or
            // shown after that, so several children can stay added at once. hide needs
            // currentFragment to be set, which onViewCreated does.
            if (!fragment!!.isAdded) {
                transaction = childFragmentManager.beginTransaction()
                transaction.hide(currentFragment!!)
                transaction.add(R.id.fragmentsContainer, fragment)
            } else {
                transaction = childFragmentManager.beginTransaction()
                transaction.hide(currentFragment!!)
                transaction.show(fragment)
            }
            // commit runs asynchronously, but currentFragment is updated at once so that the next
            // call compares against the new target.
            transaction.commit()
            currentFragment = fragment
        }
    }

    /**
     * View.VISIBLE, passed when there are new messages, selects ic_message_rd, and any other
     * visibility selects ic_message.
     */
    fun setMessageIcon(visibility: Int) {
        messageButton!!.setImageResource(
            if (visibility == View.VISIBLE) R.drawable.ic_message_rd else R.drawable.ic_message
        )
    }

    fun goBack() {
        // Back from the general dashboard finishes the host activity. From any other child,
        // updateTabs(true) returns to the home tab.
        if (currentFragment is DashboardGeneralFragment && activity != null) {
            activity!!.finish()
            calendarMenuItem!!.isVisible = true
        }
        updateTabs(true)
        // Rebuilds the options menu so that onCreateOptionsMenu sets the icon and calendar
        // visibility for the new currentFragment.
        activity?.invalidateOptionsMenu()
    }

    fun showMessageLayout() {
        messageLayout!!.visibility = View.VISIBLE
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, month: Int, day: Int) {
        val date = Calendar.getInstance()
        // Calls Calendar.set(year, month, day) with the picker's zero-based month; the time of day
        // stays at the current time.
        date[year, month] = day

        // Only the logbook and the general dashboard react; a date chosen while trends is visible
        // is ignored.
        if (bookFragment != null && this.currentFragment === bookFragment!!) {
            val bookFragment = bookFragment as LogbookFragment
            bookFragment.scrollToDate(date.time)
        }
        if (generalFragment != null && this.currentFragment === generalFragment!!) {
            val presenter = (generalFragment as DashboardGeneralFragment).getPresenter()

            presenter!!.setDate(date.time)

            try {
                val params = JSONObject()
                // If building the params throws JSONException, the exception is swallowed and the
                // analytics event is not sent.
                params.put("calendar", date.time)
                AnalyticsManager.getInstance().sendEvent("generalScreen:calendar", params)
            } catch (e: JSONException) {
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dashboard_menu, menu)

        currentMenuItem = menu.findItem(R.id.menuCurrent)
        calendarMenuItem = menu.findItem(R.id.menuCalendar)

        // The calendar starts hidden and is shown again for the logbook and the general branch, so
        // it stays hidden for trends.
        if (calendarMenuItem != null)
            calendarMenuItem!!.isVisible = false

        Log.d("mTempFragment", currentFragment.toString())
        // The when compares with equals. If the menu is created before onViewCreated,
        // currentFragment and trendsFragment are both null and match, so the trends branch is
        // taken.
        when (currentFragment) {
            trendsFragment -> currentMenuItem?.setIcon(R.drawable.ic_icon_trendsto_open)
            bookFragment -> {
                calendarMenuItem?.isVisible = true
                currentMenuItem?.setIcon(R.drawable.ic_icon_bookto_open)
            }
            else -> {
                currentMenuItem?.setIcon(R.drawable.ic_icon_generalto_open)
                calendarMenuItem?.isVisible = true
            }
        }

        // The switch button is hidden only when neither dashboard sections nor trends are enabled,
        // leaving the logbook as the only screen.
        if (!hasDashboardAccess()) {
            if (!AppState.getInstance().primaryConfig.userCustom.hasTrends)
                currentMenuItem?.isVisible = false
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {

        super.onHiddenChanged(hidden)

        // A null currentFragment means onViewCreated has not run yet, so the views below do not
        // exist.
        if (currentFragment == null)
            return

        // Tab visibility is recomputed each time the fragment is hidden or shown, so config
        // changes made meanwhile are picked up.
        generalTab!!.visibility = if (hasDashboardAccess()) View.VISIBLE else View.GONE
        trendsTab!!.visibility = if (AppState.getInstance().primaryConfig.userCustom.hasTrends) View.VISIBLE else View.GONE

        // Coming back while trends or the logbook is shown resets to the general child; if the
        // general child is already shown, it stays and only the tab state is reset.
        val backClicked = currentFragment !is DashboardGeneralFragment
        if (!AppState.getInstance().primaryConfig.userCustom.showLogBook && hasDashboardAccess()) {
            updateTabs(backClicked)
        } else {
            titleView!!.text = context!!.resources.getString(R.string.book_title)
            backButton!!.visibility = View.GONE
            menuView!!.visibility = View.GONE
            selectedTab!!.isSelected = false
            bookTab!!.isSelected = true
            showChildFragment(bookFragment)
            selectedTab = bookTab
        }
        // Passes the hidden state to the visible child only; hidden children are not notified.
        currentFragment!!.onHiddenChanged(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<View>(R.id.dashboardToolbar) as Toolbar
        toolbar.inflateMenu(R.menu.dashboard_menu)

        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)

        // The title text comes from titleView, so the action bar's own title is turned off.
        if ((activity as AppCompatActivity?)!!.supportActionBar != null) {
            (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        menuView = view.findViewById(R.id.vMenu)

        generalTab = view.findViewById(R.id.tvbaGeneral)
        trendsTab = view.findViewById(R.id.tvbaTrends)
        bookTab = view.findViewById(R.id.tvbaBook)
        messageLayout = view.findViewById(R.id.messageLayout)
        messageButton = view.findViewById(R.id.tvbaMesage)

        backButton = view.findViewById(R.id.btnBack)
        titleView = view.findViewById(R.id.tvTitle)

        generalFragment = DashboardGeneralFragment.newInstance()
        trendsFragment = TrendsFragment.newInstance()
        bookFragment = LogbookFragment.newInstance()

        // Picks the highlighted tab with the same rule that picks the first child at the end of
        // this method.
        if ((AppState.getInstance().primaryConfig == null
                    || !AppState.getInstance().primaryConfig.userCustom.showLogBook)
            && hasDashboardAccess()
        ) {
            generalTab?.isSelected = true
            selectedTab = generalTab
        } else {
            bookTab?.isSelected = true
            selectedTab = bookTab
        }

        backButton?.visibility = View.GONE
        backButton?.setOnClickListener { goBack() }
        // The general tab is hidden when no dashboard section is enabled.
        generalTab?.visibility = if (hasDashboardAccess()) View.VISIBLE else View.GONE
        // Each tab handler follows the same steps: set the menu icon and calendar visibility, hide
        // the panel, switch the child, move the highlight and set the title.
        generalTab?.setOnClickListener {
            currentMenuItem!!.setIcon(R.drawable.ic_icon_generalto_open)
            calendarMenuItem!!.isVisible = true
            menuView?.visibility = View.GONE
            showChildFragment(generalFragment)
            selectedTab!!.isSelected = false
            generalTab?.isSelected = true
            backButton?.visibility = View.GONE
            selectedTab = generalTab
            titleView?.text = context!!.resources.getString(R.string.dashboard)
        }

        trendsTab?.visibility = if (AppState.getInstance().primaryConfig.userCustom.hasTrends) View.VISIBLE else View.GONE
        // Trends hides the calendar and shows the back button, which returns to the home tab
        // through goBack.
        trendsTab?.setOnClickListener {
            currentMenuItem!!.setIcon(R.drawable.ic_icon_trendsto_open)
            calendarMenuItem!!.isVisible = false
            backButton?.visibility = View.VISIBLE
            titleView?.text = context!!.resources.getString(R.string.trends)
            menuView?.visibility = View.GONE
            showChildFragment(trendsFragment)
            selectedTab!!.isSelected = false
            trendsTab?.isSelected = true
            selectedTab = trendsTab
        }
        bookTab?.setOnClickListener {
            currentMenuItem!!.setIcon(R.drawable.ic_icon_bookto_open)
            titleView?.text = context!!.resources.getString(R.string.book_title)
            calendarMenuItem!!.isVisible = true
            // The back button appears on the logbook only when the general dashboard is home,
            // which makes the logbook a secondary screen.
            backButton?.visibility = if (!AppState.getInstance().primaryConfig.userCustom.showLogBook
                && hasDashboardAccess()
            )
                View.VISIBLE
            else
                View.GONE
            menuView?.visibility = View.GONE
            showChildFragment(bookFragment)
            selectedTab!!.isSelected = false
            bookTab?.isSelected = true
            selectedTab = bookTab
        }

        // With no notes, the layout is hidden and the plain icon is set. Otherwise both are left
        // as inflated until updateTabs or setMessageIcon changes them.
        if (AppState.getInstance().notes.size == 0) {
            messageLayout?.visibility = View.GONE
            messageButton?.setImageResource(R.drawable.ic_message)
        }
        messageButton?.setOnClickListener { startActivity(Intent(activity, ConversationsActivity::class.java)) }

        // The first child is added without any hide, since nothing is shown yet, and is recorded
        // so that later switches can hide it.
        currentFragment = if (!AppState.getInstance().primaryConfig.userCustom.showLogBook
            && hasDashboardAccess()
        ) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.fragmentsContainer, generalFragment as DashboardGeneralFragment)
            transaction.commit()

            generalFragment
        } else {
            // bookFragment was assigned just above, so this null check always passes.
            val logbook = bookFragment as LogbookFragment?
            if (logbook != null) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.fragmentsContainer, logbook)
                transaction.commit()
            }
            bookFragment
        }
    }
}
