/*
 * Loads one policy's details over the network and hands them to a PolicyDetailView along with the
 * policy's lines grouped by plan. requestPolicyDetail builds an RxJava chain that checks the
 * network, checks the login, and posts the token and policy id. The reply is then parsed into a
 * Policy and its lines are grouped through groupPoliciesByPlan. The result travels as a Pair of
 * the policy and its groups to showPolicyDetail on the Android main thread. buildRequestParams
 * takes its form field names from the keys URL gives for the request id.
 */
package com.quarinix.app.policy;

import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.bean.PolicyGroup;
import com.gardedor.define.bean.PolicyLine;
import com.gardedor.define.bean.SortableItem;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class PolicyDetailPresenterImpl extends BasePresenter<PolicyDetailView> implements
        PolicyDetailPresenter {

    /**
     * Log tag used when parsing the reply fails.
     */
    private final String tag = PolicyDetailPresenterImpl.class.getSimpleName();

    public PolicyDetailPresenterImpl(PolicyDetailView view) {
        super(view);
    }

    // 42 is the request id of the policy detail interface
    public void requestPolicyDetail(final int policyDetailId) {
        final NetworkClient client = NetworkClient.getInstance();
        // The chain subscribes on the io scheduler and observes on the main thread, so posting and
        // parsing stay off the UI thread while the view is called on it.
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override public Observable<String> call(Boolean connected) {
                        // Login state and token are read when the network check emits, not when
                        // the method is called.
                        if (UserStore.isLoggedIn()) {
                            return client.postForm(
                                    URL.httpInterface(42),
                                    buildRequestParams(42, UserStore.getToken(),
                                            policyDetailId));
                        } else {
                            // Throwing inside the flatMap function ends the chain with this
                            // exception at the subscriber's onError, and no post is sent.
                            throw new ApiException("token invalid when start request",
                                    ErrorCode.TOKEN_DISMISS);
                        }
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Pair<Policy, List<PolicyGroup>>>>>() {
                    @Override
                    public Observable<ApiResponse<Pair<Policy, List<PolicyGroup>>>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Pair<Policy, List<PolicyGroup>>>>() {
                            @Override
                            public void call(
                                    Subscriber<? super ApiResponse<Pair<Policy, List<PolicyGroup>>>> subscriber) {
                                try {
                                    // Parses the reply's code, message and single Policy object; a
                                    // malformed reply throws and is handled by the catches below.
                                    ApiResponse<Policy> apiResponse = ResponseParser.parseWithData(json,
                                            Policy.class);
                                    // Groups start empty, so a successful parse always gives the
                                    // view a non-null list, even when the policy or its lines are
                                    // missing.
                                    List<PolicyGroup> groups = new ArrayList<>();
                                    if (apiResponse.getData() != null &&
                                            apiResponse.getData().getPolicyLines() != null) {
                                        groupPoliciesByPlan(apiResponse.getData(), groups);
                                    }
                                    Pair<Policy, List<PolicyGroup>> data =
                                            new Pair<>(apiResponse.getData(), groups);
                                    ApiResponse<Pair<Policy, List<PolicyGroup>>> response =
                                            new ApiResponse<Pair<Policy, List<PolicyGroup>>>(
                                                    apiResponse.getCode(), apiResponse.getMessage(), data
                                            );
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                } catch (JSONException e) {
                                    // Both catches log the failure and forward it to onError; the
                                    // second covers failures other than malformed JSON, such as
                                    // one raised while grouping.
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                } catch (Exception e) {
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<Pair<Policy, List<PolicyGroup>>>(42) {
                    @Override
                    public void onResult(int reqId, int code, String msg,
                                           Pair<Policy, List<PolicyGroup>> pair) {
                        // The view is called only while getListener returns non-null; a null pair
                        // passes null for both the policy and the groups.
                        if (PolicyDetailPresenterImpl.this.getListener() != null) {
                            PolicyDetailPresenterImpl.this.getListener().showPolicyDetail(code, msg,
                                    pair == null ? null : pair.getFirst(),
                                    pair != null ? pair.getSecond() : null);
                        }
                    }
                });
    }

    // Groups the policy lines of a policy by the id of their plan
    private void groupPoliciesByPlan(Policy policy, List<PolicyGroup> groups) {
        // A null policy returns before the clear and leaves the caller's list untouched; otherwise
        // the list is emptied first, so results never append to old ones.
        if (policy == null) {
            return;
        }
        groups.clear();
        if (policy.getPolicyLines() == null || policy.getPolicyLines().size() == 0) {
            return;
        }
        Map<Integer, List<PolicyLine>> policyLineMaps = new HashMap<>();
        Map<Integer, SortableItem> planMaps = new HashMap<>();
        for (PolicyLine line : policy.getPolicyLines()) {
            SortableItem plan = line.getPlan();
            // Lines without a plan are dropped and end up in no group.
            if (plan == null) {
                continue;
            }
            // The plan is overwritten for each line, so a group's name comes from the last line
            // seen with that plan id.
            planMaps.put(plan.getId(), plan);
            List<PolicyLine> lines = policyLineMaps.get(plan.getId());
            if (lines == null) {
                lines = new ArrayList<>();
                lines.add(line);
                policyLineMaps.put(plan.getId(), lines);
            } else {
                lines.add(line);
            }
        }
        // Group order follows HashMap key iteration, not line order. For example, lines on plans
        // 1, 2, 1 yield two groups: plan 1 with two lines and plan 2 with one line, in whatever
        // order the map gives the ids.
        for (int planId : policyLineMaps.keySet()) {
            groups.add(new PolicyGroup(planMaps.get(planId).getName(), policyLineMaps.get(planId)));
        }
    }

    private Map<String, String> buildRequestParams(int request, String token, int infoId) {
        // The request id must map to exactly two keys: the first key takes the token, the second
        // takes the id as a decimal string, so 7 is sent as "7".
        String[] params = URL.parameterKeys(request);
        if (params == null || params.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        }
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put(params[0], token);
        fieldMap.put(params[1], infoId + "");
        return fieldMap;
    }
}
