package jalrira.com.imworking.ui_components;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.domain.RegistrationStages;

/**
 * Maps pager positions to wizard pages through RegistrationStages.fromInt. The map therefore needs
 * one page for each index from 0 to size - 1.
 */
public class WizardAdapter extends FragmentPagerAdapter {
    private Map<RegistrationStages, WizardPageFragmentBase> wizardPages;
    private RegistrationStages stage;
    private ViewPager pager;
    private int currentPageIndex = 0;

    public WizardAdapter(FragmentManager fm, Map<RegistrationStages, WizardPageFragmentBase> pages, ViewPager pager) {
        super(fm);

        this.wizardPages = pages;
        this.pager = pager;
    }

    public void setFirstPageAccordingToStage() {
        this.stage = RegistrationFlow.getCurrentStage();
        if (this.stage == RegistrationStages.NotStarted) {
            return; //do nothing
        }

        // Opens on the current stage's page. NotStarted leaves the pager on page 0.
        currentPageIndex = RegistrationStages.toInt(this.stage);
        pager.setCurrentItem(currentPageIndex, true);
    }

    @Override
    public Fragment getItem(int position) {
        RegistrationStages stage = RegistrationStages.fromInt(position);
        return wizardPages.get(stage);
    }

    @Override
    public int getCount() {
        return wizardPages.size();
    }

    public void nextPage() {
        // The index follows the page that shows, which the user may have paged back to, and is
        // set before the flow is notified, so the flow receives the new page index.
        currentPageIndex = pager.getCurrentItem() + 1;
        RegistrationFlow.getInstance().onNextStageFinish(currentPageIndex);
        pager.setCurrentItem(currentPageIndex, true);
    }
}
