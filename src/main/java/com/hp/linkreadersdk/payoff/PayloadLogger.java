/*
 * Records scan results into the newest stored ScanInfo row, found by ordering on id descending.
 * startedResolving must run before updateResolveStatus, because it creates the Timer that
 * updateResolveStatus stops and reads. Resolve status is not written when resolving began from
 * history or when no row exists. Payoff and presentation status create a new ScanInfo when none is
 * stored.
 */
package com.hp.linkreadersdk.payoff;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.coins.payoff.resolving.ResolveResult;
import com.hp.linkreadersdk.presenter.ErrorPresenter;
import com.hp.linkreadersdk.scan.ScanInfo;
import com.hp.linkreadersdk.widget.Timer;
import com.reactiveandroid.query.Select;

import java.io.Serializable;

public class PayloadLogger implements Serializable {

    private Timer timer;
    /**
     * Set on each resolve. When true, resolve results are not written to any ScanInfo.
     */
    private boolean startedFromHistory;

    public void startedResolving(final boolean startedFromHistory) {
        this.startedFromHistory = startedFromHistory;
        timer = new Timer();
        timer.start();
    }

    private Optional<ScanInfo> getLastScanInfo() {
        if (startedFromHistory) {
            return Optional.absent();
        }

        final ScanInfo scanInfo = Select.from(ScanInfo.class)
                .orderBy("id DESC")
                .fetchSingle();
        if (scanInfo == null) {
            return Optional.absent();
        }
        return Optional.of(scanInfo);
    }


    public void updateResolveStatus(final ResolveResult resolveResult) {
        // Stopped before the lookup, so the database query is not counted in the linking time.
        timer.stop();

        final Optional<ScanInfo> scanInfoOptional = getLastScanInfo();
        if (scanInfoOptional.isPresent()) {
            final ScanInfo scanInfo = scanInfoOptional.get();
            // Stored as the status name, a slash and the code; for example, a status named DONE
            // with code 3 gives "DONE / 3".
            scanInfo.setResolvingStatus(resolveResult.getStatus().name() + " / " + resolveResult.getCode());
            scanInfo.setPayoffData(resolveResult.getData());
            scanInfo.setLinkingTime(timer.getIntervalInNano());
            scanInfo.save();
        }
    }

    public void updatePayoff(PayoffStatus.StatusCode payoffStatus) {
        ScanInfo scanInfo = Select.from(ScanInfo.class)
                .orderBy("id DESC")
                .fetchSingle();
        // Unlike updateResolveStatus, this ignores startedFromHistory and makes a fresh row when
        // the table is empty.
        if (scanInfo == null) {
            scanInfo = new ScanInfo();
        }

        scanInfo.setPayoffStatus(String.valueOf(payoffStatus));
        scanInfo.save();
    }

    public void updatePresentation(ErrorPresenter.PresentationStatus presentationStatus) {
        ScanInfo scanInfo =
                Select.from(ScanInfo.class)
                        .orderBy("id DESC")
                        .fetchSingle();
        if (scanInfo == null) {
            scanInfo = new ScanInfo();
        }
        scanInfo.setPresentationStatus(String.valueOf(presentationStatus));
        scanInfo.save();
    }

}
