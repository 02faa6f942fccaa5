/*
 * Builds a person list presenter, a bank card inquiry presenter and an insurance order presenter
 * from the views passed to the constructor, then passes page calls straight through to them. Each
 * forwarding method checks its presenter for null and does nothing when it is missing. release()
 * frees all three presenters in turn.
 */
package com.quarinix.app.callback;

import com.quarinix.app.bankcard.BankCardListView;
import com.quarinix.app.bankcard.BankCardPageView;
import com.quarinix.app.bankcard.InquiryPresenterImpl;
import com.quarinix.app.person.PersonListActions;
import com.quarinix.app.person.PersonListPresenter;
import com.quarinix.app.person.PersonListView;

/**
 * Forwards page calls to the person list, bank card and request presenters.
 */
public final class PageCallbackHub implements BankCardPageView, PlainCallback, PersonListActions {
    private PersonListPresenter personListPresenter;
    private InquiryPresenterImpl fileTaskRunner;
    private InsuranceOrderPresenter requestSender;

    public PageCallbackHub(PersonListView personListView, BankCardListView bankCardListView, StatusCallback statusCallback) {
        this.personListPresenter = new PersonListPresenter(personListView);
        this.fileTaskRunner = new InquiryPresenterImpl(bankCardListView);
        this.requestSender = new InsuranceOrderPresenter(statusCallback);
    }

    /**
     * Runs loadInquiries on the bank card presenter that the constructor built.
     */
    public void cancelFileTask() {
        if (this.fileTaskRunner != null) {
            this.fileTaskRunner.loadInquiries();
        }
    }

    /**
     * Passes every argument to loadQuote unchanged and in the same order.
     */
    public void forwardRequest(int codeNum, int subType, int code, int limit, String plainList, int mode) {
        if (this.requestSender != null) {
            this.requestSender.loadQuote(codeNum, subType, code, limit, plainList, mode);
        }
    }

    /**
     * Passes all eight arguments unchanged and in the same order to submitApplication.
     */
    public void forwardRequestWithId(int codeNum, int subType, int code, int limit, String plainList, int status, int transferTag, String userId) {
        if (this.requestSender != null) {
            this.requestSender.submitApplication(codeNum, subType, code, limit, plainList, status, transferTag, userId);
        }
    }

    /**
     * Hands the login flag and type to loadPersons on the person list presenter.
     */
    public void setSessionState(boolean login, int type) {
        if (this.personListPresenter != null) {
            this.personListPresenter.loadPersons(login, type);
        }
    }

    /**
     * Releases the person, bank card and request presenters in that order, each only if it is
     * non-null.
     */
    @Override
    public void release() {
        if (this.personListPresenter != null) {
            this.personListPresenter.release();
        }
        if (this.fileTaskRunner != null) {
            this.fileTaskRunner.release();
        }
        if (this.requestSender != null) {
            this.requestSender.release();
        }
    }
}
