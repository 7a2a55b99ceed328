/*
 * Event carrying a PunchEntry that is filled in after construction through setData, so
 * getViewModel returns null until setData has been called.
 */
package jalrira.com.imworking.util;

import java.util.Date;

import jalrira.com.imworking.domain.PunchEntry;

public class EntryUpdatedEvent extends IEvent {

    private PunchEntry viewModel;

    public void setData(PunchEntry viewModel, Date dayOnView) {
        this.viewModel = viewModel;
    }

    public PunchEntry getViewModel() {
        return viewModel;
    }
}
