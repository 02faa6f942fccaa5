/*
 * Bundles five helper presenters behind one object for the home screen. The constructor builds
 * each helper from one view or callback, and each public method forwards its arguments unchanged
 * to exactly one helper. Methods return nothing, so any outcome is left to the helpers, which hold
 * the views and callbacks given to the constructor. The fields are private and assigned only in
 * the constructor, so the null checks only guard the forwarding. release is the one place that
 * frees all five helpers.
 */
package com.quarinix.app.claim3;

import com.quarinix.app.bankcard.BankCardListView;
import com.quarinix.app.bankcard.BankCardPageView;
import com.quarinix.app.bankcard.InquiryPresenterImpl;
import com.quarinix.app.person.PersonListActions;
import com.quarinix.app.person.PersonListPresenter;
import com.quarinix.app.person.PersonListView;
import com.quarinix.app.policy.PolicyListPresenter;
import com.quarinix.app.policy.PolicyListPresenterImpl;
import com.quarinix.app.policy.PolicyListView;

public final class HomePresenter implements PolicyContract, HomeContract, BankCardPageView, PersonListActions, PolicyListPresenter {

	private ClaimTypePresenter claimTypePresenter;
	private InquiryPresenterImpl inquiryPresenter;
	private PersonListPresenter personListPresenter;
	private PolicyListPresenterImpl policyListPresenter;
	private PolicyPresenter policyPresenter;

	/**
	 * Each argument goes to exactly one helper: the topic callback to the claim type presenter,
	 * the person view to the person list, the bank card view to the inquiry presenter, the policy
	 * list view to the policy list presenter and the product detail callback to the policy search
	 * presenter.
	 */
	public HomePresenter(TopicListCallback topicListCallback, PersonListView personListView,
						 BankCardListView view, PolicyListView policyListView, ProductDetailCallback productDetailCallback) {
		claimTypePresenter = new ClaimTypePresenter(topicListCallback);
		personListPresenter = new PersonListPresenter(personListView);
		inquiryPresenter = new InquiryPresenterImpl(view);
		policyListPresenter = new PolicyListPresenterImpl(policyListView);
		policyPresenter = new PolicyPresenter(productDetailCallback);
	}

	public void loadClaimTypes() {
		if (claimTypePresenter != null) {
			claimTypePresenter.loadClaimTypes();
		}
	}

	/**
	 * All eight search arguments pass unchanged to PolicyPresenter, which posts them and reports
	 * the parsed claim to the product detail callback.
	 */
	public void requestPolicies(int searchType, int pageNo, int category, int medical, int year, int month, String keyword, int sortType) {
		if (policyPresenter != null) {
			policyPresenter.requestPolicies(searchType, pageNo, category, medical, year, month, keyword, sortType);
		}
	}

	public void loadPersons(boolean withSecondary, int totalCount) {
		if (personListPresenter != null) {
			personListPresenter.loadPersons(withSecondary, totalCount);
		}
	}

	public void loadInquiries() {
		if (inquiryPresenter != null) {
			inquiryPresenter.loadInquiries();
		}
	}

	public void loadPolicies(boolean startUp, int requestType) {
		if (policyListPresenter != null) {
			policyListPresenter.loadPolicies(startUp, requestType);
		}
	}

	/**
	 * Releases the claim type, inquiry, person list, policy list and policy search presenters.
	 */
	@Override
	public void release() {
		if (claimTypePresenter != null) {
			claimTypePresenter.release();
		}
		if (inquiryPresenter != null) {
			inquiryPresenter.release();
		}
		if (personListPresenter != null) {
			personListPresenter.release();
		}
		if (policyListPresenter != null) {
			policyListPresenter.release();
		}
		if (policyPresenter != null) {
			policyPresenter.release();
		}
	}

}
