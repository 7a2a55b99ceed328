/*
 * Hosts the registration wizard. onCreate registers this activity as presenter on the
 * RegistrationFlow singleton, builds one fragment per registration stage, and hands them to a
 * WizardAdapter that backs a ViewPager with a progress indicator. The flow then drives the screen
 * through moveToNextPage, showMessage and closeRegistrationActivity. A listener on the
 * EventAggregator, keyed by this class's simple name, shows or hides a progress bar for
 * background-process events, and onDestroy unregisters it with the same key.
 */
package jalrira.com.imworking.ui_components;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.cepheuen.progresspageindicator.ProgressPageIndicator;

import java.util.HashMap;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.RegistrationStages;
import jalrira.com.imworking.services.IOnActivityResultListener;
import jalrira.com.imworking.util.BackgroundProcessEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.IEvent;
import jalrira.com.imworking.util.IEventListener;

public class MainActivity extends BaseActivity implements IWizardPresenter {

    RegistrationFlow registrationFlow;
    ProgressPageIndicator pagerIndicator;
    private HashMap<RegistrationStages, WizardPageFragmentBase> pages;
    private ViewPager pager;
    private ProgressBar progressBar;
    private IOnActivityResultListener onActivityResultListener;
    private WizardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_flow_layout);
        // This must run before bindUiComponents, because the adapter and the offscreen limit read
        // pages, which setPages fills.
        initRegistrationFlow();
        bindUiComponents();
    }

    private void bindUiComponents() {
        this.pagerIndicator = this.findViewById(R.id.pageIndicator);
        this.progressBar = this.findViewById(R.id.main_pb);
        this.pager = this.findViewById(R.id.main_pager);
        this.adapter = new WizardAdapter(getSupportFragmentManager(), pages, this.pager);
        this.pager.setAdapter(adapter);
        this.pagerIndicator.setViewPager(this.pager);
        // The limit equals the page count of 4, so every wizard page stays alive off screen and
        // keeps what was typed into it while the user moves between pages.
        this.pager.setOffscreenPageLimit(this.pages.size());
        // The adapter chooses the starting page.
        this.adapter.setFirstPageAccordingToStage();
        listenToBackgroundProcessing();
    }

    // Shows the progress bar while a background process is running.
    private void listenToBackgroundProcessing() {
        // The key here must equal the one passed to unRegister in onDestroy.
        EventAggregator.getInstance().register(MainActivity.class.getSimpleName(), new IEventListener() {
            @Override
            public void notify(IEvent event) {
                // Events of any other type are ignored.
                if (!(event instanceof BackgroundProcessEvent)) {
                    return;
                }
                final BackgroundProcessEvent pe = (BackgroundProcessEvent) event;
                if (pe.isDuringProcess()) {
                    // View changes are posted through runOnUiThread, so the listener can be
                    // notified from any thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE hides the bar but keeps its layout space, so the screen
                            // does not shift.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }


    private void initRegistrationFlow() {
        this.registrationFlow = RegistrationFlow.getInstance();
        this.registrationFlow.setFlowPresenter(this);
        setPages();
    }


    @Override
    public void setNextButtonText(String text) {

    }

    private void setPages() {
        // This guard keeps an existing map from being replaced when the method runs again.
        if (this.pages != null && this.pages.size() > 0) {
            return;
        }
        // A HashMap keeps no insertion order, so the order of the put calls below does not set the
        // page order.
        this.pages = new HashMap<>();
        this.pages.put(RegistrationStages.CompanyAuth, new CompanyLoginFragment());
        this.pages.put(RegistrationStages.EmployeeSignup, new EmployeeLoginFragment());
        this.pages.put(RegistrationStages.ReportConfiguration, new SettingsFragment());
        this.pages.put(RegistrationStages.Done, new DoneFragment());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventAggregator.getInstance().unRegister(MainActivity.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.onActivityResultListener != null) {
            // The listener takes resultCode first and requestCode second, the reverse of this
            // method's order.
            this.onActivityResultListener.onActivityResultCalled(resultCode, requestCode);
        }
    }


    @Override
    public void moveToNextPage() {
        adapter.nextPage();
    }


    @Override
    public void showMessage(String message) {
        //Show toast using the application context
        Toast.makeText(SharedApp.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closeRegistrationActivity() {
        // Ends the wizard when the flow asks; the flow decides when that happens.
        finish();
    }


}
