/*
 * Loads a client's policies from the local store or over the network and delivers them to a
 * PolicyListView on the Android main thread. loadPolicies first tries the stored list when asked
 * to, and a non-empty stored list skips the network entirely. Otherwise it posts the token and
 * client id, parses a policy list and saves any non-empty result back to the store. For clientId 0
 * the list goes through sortPolicies, which splits it into valid and invalid policies and flags
 * the first of each type group, and then reaches showPolicyLists. Any other client id gets the raw
 * list through showPolicyList.
 */
package com.quarinix.app.policy;

import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class PolicyListPresenterImpl extends BasePresenter<PolicyListView> implements
        PolicyListPresenter {

    /**
     * Log tag used when parsing a network reply fails.
     */
    private final String tag = PolicyListPresenterImpl.class.getSimpleName();

    public PolicyListPresenterImpl(PolicyListView view) {
        super(view);
    }

    // Splits the policies into valid and invalid ones, sorts both lists and marks the first
    // policy of type 2 and the first policy of any other type in each list to show its type
    private Pair<List<Policy>, List<Policy>> sortPolicies(List<Policy> rawPolicies) {
        // Both lists are created up front, so a null or empty input still yields a pair of empty,
        // non-null lists.
        List<Policy> validPolicies = new ArrayList<>();
        List<Policy> invalidPolicies = new ArrayList<>();
        if (rawPolicies == null || rawPolicies.size() == 0) {
            return new Pair<>(validPolicies, invalidPolicies);
        }
        for (Policy policy : rawPolicies) {
            // Every flag is cleared first, so policies reused from an earlier call keep no stale
            // mark; only the two loops below set it again.
            policy.setShowType(false);
            if (policy.isValid()) {
                validPolicies.add(policy);
            } else {
                invalidPolicies.add(policy);
            }
        }
        // Sorting uses Policy's natural ordering and happens before marking, so the marks land on
        // the first policies of each kind in sorted order.
        Collections.sort(validPolicies);
        Collections.sort(invalidPolicies);
        // These flags record whether a type-2 policy and a policy of any other type have been
        // marked yet.
        boolean hasFamily = false;
        boolean hasGeneral = false;
        for (Policy policy : validPolicies) {
            if (2 == policy.getType()) {
                if (!hasFamily) {
                    policy.setShowType(true);
                    hasFamily = true;
                }
            } else {
                if (!hasGeneral) {
                    policy.setShowType(true);
                    hasGeneral = true;
                }
            }
            // Once both kinds are marked nothing more can change, so the scan stops. For example,
            // a sorted list of types 1, 2, 1, 2 marks only the first two entries.
            if (hasGeneral && hasFamily) {
                break;
            }
        }
        // The flags are reset so the invalid list gets its own pair of marks, independent of the
        // valid list.
        hasFamily = false;
        hasGeneral = false;
        for (Policy policy : invalidPolicies) {
            if (2 == policy.getType()) {
                if (!hasFamily) {
                    policy.setShowType(true);
                    hasFamily = true;
                }
            } else {
                if (!hasGeneral) {
                    policy.setShowType(true);
                    hasGeneral = true;
                }
            }
            if (hasGeneral && hasFamily) {
                break;
            }
        }
        return new Pair<>(validPolicies, invalidPolicies);
    }

    private Map<String, String> buildRequestParams(int request, String token, int clientId) {
        // Exactly two keys are required: the first key takes the token and the second the client
        // id as a decimal string; any other result throws IllegalArgumentException.
        String[] params = URL.parameterKeys(request);
        if (params == null || params.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        }
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put(params[0], token);
        fieldMap.put(params[1], clientId + "");
        return fieldMap;
    }

    // 35 is the request id of the policy list interface; a clientId of 0 delivers the
    // policies split into valid and invalid lists
    public void loadPolicies(boolean shouldFetchLocalCache, final int clientId) {
        // The store is consulted only when the caller asks; a null or empty stored list falls
        // through to the network request below.
        if (shouldFetchLocalCache) {
            final List<Policy> policies = UserStore.loadPolicies(clientId);
            if (policies != null && policies.size() > 0) {
                if (clientId == 0) {
                    // Sorting runs inside create, so with subscribeOn it happens on the io
                    // scheduler rather than the main thread.
                    Observable.create(new Observable.OnSubscribe<ApiResponse<Pair<List<Policy>, List<Policy>>>>() {
                        @Override
                        public void call(Subscriber<? super ApiResponse<Pair<List<Policy>, List<Policy>>>> subscriber) {
                            // Cached results carry code -1 and an empty message instead of a
                            // server code and message.
                            ApiResponse<Pair<List<Policy>, List<Policy>>> response = new ApiResponse<>(-1, "");
                            response.setData(sortPolicies(policies));
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseCallback<Pair<List<Policy>, List<Policy>>>(35) {
                                @Override
                                public void onResult(int receiverId, int code, String msg,
                                                       Pair<List<Policy>, List<Policy>> pair) {
                                    // Results reach the view only while getListener returns
                                    // non-null; a null pair gives null for both lists.
                                    if (PolicyListPresenterImpl.this.getListener() != null) {
                                        PolicyListPresenterImpl.this.getListener().showPolicyLists(code, msg,
                                                pair == null ? null : pair.getFirst(),
                                                pair == null ? null : pair.getSecond());
                                    }
                                }
                            });
                } else {
                    // For other client ids the stored list is delivered as is, without splitting
                    // or sorting.
                    Observable.create(new Observable.OnSubscribe<ApiResponse<List<Policy>>>() {
                        @Override public void call(Subscriber<? super ApiResponse<List<Policy>>> subscriber) {
                            subscriber.onNext(new ApiResponse<>(-1, "", policies));
                            subscriber.onCompleted();
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseCallback<List<Policy>>(35) {
                                @Override public void onResult(int receiverId, int code, String msg, List<Policy> data) {
                                    if (PolicyListPresenterImpl.this.getListener() != null) {
                                        PolicyListPresenterImpl.this.getListener().showPolicyList(code, msg, data);
                                    }
                                }
                            });
                }
                // Returning here means a cache hit sends no network request, so this call does not
                // refresh the stored data.
                return;
            }
        }
        final NetworkClient client = NetworkClient.getInstance();
        Observable<ApiResponse<List<Policy>>> bPolicies =
                client.checkNetworkObservable()
                        .flatMap(new Func1<Boolean, Observable<String>>() {
                            @Override public Observable<String> call(Boolean connected) {
                                // Login and token are read when the network check emits; when
                                // logged out, the thrown ApiException ends the chain at onError
                                // and nothing is posted.
                                if (UserStore.isLoggedIn()) {
                                    return client.postForm(
                                            URL.httpInterface(35),
                                            buildRequestParams(35, UserStore.getToken(),
                                                    clientId));
                                } else {
                                    throw new ApiException("token invalid when start request",
                                            ErrorCode.TOKEN_DISMISS);
                                }
                            }
                        })
                        .flatMap(new Func1<String, Observable<ApiResponse<List<Policy>>>>() {
                            @Override public Observable<ApiResponse<List<Policy>>> call(final String json) {
                                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Policy>>>() {
                                    @Override
                                    public void call(Subscriber<? super ApiResponse<List<Policy>>> subscriber) {
                                        try {
                                            // Parses the code, message and list of Policy;
                                            // malformed JSON or any other failure is logged and
                                            // passed to onError.
                                            ApiResponse<List<Policy>> apiResponse = ResponseParser.parseList(json,
                                                    Policy.class);
                                            // Only a non-empty list reaches savePolicies, so an
                                            // empty or missing reply leaves the stored list alone.
                                            if (apiResponse.getData() != null &&
                                                    apiResponse.getData().size() > 0) {
                                                UserStore.savePolicies(clientId, apiResponse.getData());
                                            }
                                            // The response is emitted even when its data is null
                                            // or empty.
                                            subscriber.onNext(apiResponse);
                                            subscriber.onCompleted();
                                        } catch (JSONException e) {
                                            Logger.logError(tag, e);
                                            subscriber.onError(e);
                                        } catch (Exception e) {
                                            Logger.logError(tag, e);
                                            subscriber.onError(e);
                                        }
                                    }
                                });
                            }
                        });
        // The cold network observable gets exactly one subscriber, on one of the two paths chosen
        // by clientId, so each call sends one request.
        if (clientId == 0) {
            bPolicies
                    .map(new Func1<ApiResponse<List<Policy>>, ApiResponse<Pair<List<Policy>, List<Policy>>>>() {
                        // Because subscribeOn follows, the post, the parsing and this map all run
                        // on the io scheduler; only the callback runs on the main thread.
                        @Override public ApiResponse<Pair<List<Policy>, List<Policy>>> call(
                                ApiResponse<List<Policy>> apiResponse) {
                            // Code and message are copied from the server reply; sortPolicies
                            // turns null data into two empty lists.
                            ApiResponse<Pair<List<Policy>, List<Policy>>> response =
                                    new ApiResponse<>(apiResponse.getCode(), apiResponse.getMessage());
                            response.setData(sortPolicies(apiResponse.getData()));
                            return response;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<Pair<List<Policy>, List<Policy>>>(35) {
                        @Override
                        public void onResult(int reqId, int code, String msg,
                                               Pair<List<Policy>, List<Policy>> pair) {
                            if (PolicyListPresenterImpl.this.getListener() != null) {
                                PolicyListPresenterImpl.this.getListener().showPolicyLists(code, msg,
                                        pair == null ? null : pair.getFirst(),
                                        pair == null ? null : pair.getSecond());
                            }
                        }
                    });
        } else {
            // Non-zero client ids get the parsed list unchanged through showPolicyList.
            bPolicies.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<List<Policy>>(35) {
                        @Override public void onResult(int reqId, int code, String msg, List<Policy> policies) {
                            if (PolicyListPresenterImpl.this.getListener() != null) {
                                PolicyListPresenterImpl.this.getListener().showPolicyList(code, msg, policies);
                            }
                        }
                    });
        }
    }
}
