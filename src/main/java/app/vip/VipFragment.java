/*
 * Shows either a licensed panel or a free panel depending on the stored license, wires the panel's
 * buttons, and can run a server request that cancels the license. updateVipViews finds every view
 * through the host activity, so it runs in onActivityCreated, in onResume, on each status
 * broadcast and after a cancellation. The cancel path goes Contact button, confirm dialog,
 * requestUnregister, postUnregister on an IO thread, then handleResult on the main thread, which
 * ends in showError or onUnregisterResult. progressDialog is shared by showProgress, showError and
 * onUnregisterResult, and the receiver is registered only between onResume and onPause.
 */
package app.vip;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.brirodor.base.ui.ShowImageActivity;
import com.syvotec.woreply.utils.ClipboardUtils;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.ui.vip.VipInfoActivity;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.domain.VipRequest;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import ui.sub.SubFragment;

public class VipFragment extends SubFragment {
	/**
	 * Built once in onCreate and never registered there; onResume and onPause add and remove it,
	 * so panels refresh from broadcasts only while the fragment is resumed.
	 */
	private BroadcastReceiver vipStatusReceiver;
	/**
	 * Holds the dialog from the latest showProgress call; showError and onUnregisterResult each
	 * dismiss it when set.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Handle to the running cancel request, disposed in onDetach so its callbacks stop reaching
	 * this fragment once it leaves its activity.
	 */
	private Disposable unregisterDisposable;
	/**
	 * Static, so every instance of this fragment sends through the same client.
	 */
	private static HttpTextClient apiClient = new HttpTextClient();

	public static VipFragment newInstance() {
		VipFragment fragment = new VipFragment();
		return fragment;
	}

	public VipFragment() {

	}

	/**
	 * Used by the btnUnvip listener; it uses the same slide transition as the other navigation
	 * buttons.
	 */
	private void openEditVip() {
		Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}

	private void initReceiver() {
		// The null guard keeps a single receiver if onCreate runs again on the same instance.
		if (vipStatusReceiver == null) {
			vipStatusReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Other actions are ignored; this string must match the IntentFilter passed in
					// onResume.
					if ("com.brirodor.wozhuan3.BC_VIP_STATUS_CHANGED".equals(action)) {
						updateVipViews();
					}
				}
			};
		}
	}

	/**
	 * Views are looked up on the activity, not on this fragment's root, so the layout must already
	 * be attached. Each call installs new click listeners, which replace those from the previous
	 * call.
	 */
	protected void updateVipViews() {
		RelativeLayout vipPanel = (RelativeLayout) getActivity().findViewById(R.id.vipPanel);
		RelativeLayout freePanel = (RelativeLayout) getActivity().findViewById(R.id.freePanel);

		// Only the panel switch needs both panels; the listener wiring below runs even when either
		// lookup returns null.
		if (vipPanel != null && freePanel != null) {
			ILicense license = LicenseManager.loadLicense(getActivity());

			if (LicenseManager.isLicenseActive(getActivity())) {
				vipPanel.setVisibility(View.VISIBLE);

				TextView licenseType2 = (TextView) getActivity().findViewById(R.id.licenseType2);

				if (licenseType2 != null) {
					licenseType2.setText(LicenseManager.getLicenseName(getActivity()));
				}

				// The remaining-days line is shown only for license type 3; for other types
				// trialDaysCount2 keeps its current visibility. If getRemainTrialDays returns 5,
				// the format string receives "5".
				if (license.getType() == 3) {
					TextView trialDaysCount2 = (TextView) getActivity().findViewById(R.id.trialDaysCount2);

					if (trialDaysCount2 != null) {
						trialDaysCount2.setVisibility(View.VISIBLE);
						trialDaysCount2.setText(String.format(getString(R.string.vip_panel_remain_trial_days), String.valueOf(LicenseManager.getRemainTrialDays(getActivity()))));
					}
				}
				TextView licenseHint2 = (TextView) getActivity().findViewById(R.id.licenseHint2);

				licenseHint2.setVisibility(View.VISIBLE);

				// Hiding the free panel here means only one of the two panels is visible after the
				// switch.
				freePanel.setVisibility(View.GONE);
			}
			else {
					vipPanel.setVisibility(View.GONE);
					freePanel.setVisibility(View.VISIBLE);
			}
		}

		TextView btnVip = (TextView) getActivity().findViewById(R.id.btnVip);

		if (btnVip != null) {
			btnVip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);

					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.next_in, R.anim.next_out);
				}
			});
		}

		TextView feedback = (TextView) getActivity().findViewById(R.id.tvFeedback);
		if (feedback != null) {
			feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtils.showConfirmDialog(getActivity(), R.string.app_name,
							R.string.message_send_email_to_support,
							new DialogUtils.ConfirmListener() {
								  @Override
								  public void onConfirm(int which) {
											  // which == 0 is treated as the confirm choice; any
											  // other value closes the dialog without action.
											  if (which == 0) {
												  Uri uri = Uri.parse("https://www.vendor.example/en/");
												  Intent it = new Intent(Intent.ACTION_VIEW, uri);
												  // startActivity throws when no installed app handles
												  // ACTION_VIEW for the URI; the catch turns that into
												  // a toast.
												  try {
													   startActivity(it);
												  } catch (Exception e) {
													   Toast.makeText(getActivity(), R.string.label_no_email_client, Toast.LENGTH_LONG).show();
												  }
											  }
								  }
							  }
					);
				}
			});
		}

		TextView btnDetail = (TextView) getActivity().findViewById(R.id.btnVipDetail);
		TextView btnDetail2 = (TextView) getActivity().findViewById(R.id.btnVipDetail2);
		// btnDetail2 is hidden on every call but still gets a listener below.
		btnDetail2.setVisibility(View.GONE);
		TextView btnContact = (TextView) getActivity().findViewById(R.id.btnContact);

		if (btnDetail != null) {
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity().getBaseContext(), VipInfoActivity.class);

					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.next_in, R.anim.next_out);
				}
			});
		}

		btnDetail2.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View view) {
					Intent intent = new Intent(getActivity().getBaseContext(), VipInfoActivity.class);

					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.next_in, R.anim.next_out);
		  }
		});

		if (btnContact != null) {
			btnContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtils.showConfirmDialog(getActivity(), R.string.app_name,
					  R.string.message_send_vip_email_to_support,
					  new DialogUtils.ConfirmListener() {
						@Override
						public void onConfirm(int which) {
							// Confirming here starts the license cancellation; any other choice
							// does nothing.
							if (which == 0) {
								requestUnregister();
							}
						}
					  });
				}
			});
		}

		// Base context used for the license and edit-lock checks on btnUnvip.
		Context context = getActivity().getBaseContext();
		TextView btnUnvip = (TextView) getActivity().findViewById(R.id.btnUnvip);

		if (btnUnvip != null) {
			// btnUnvip visibility changes only while a license is active; with no active license
			// it keeps whatever state it had.
			if (LicenseManager.isLicenseActive(context)) {
				if (!LicenseManager.isEditLocked(context)) {
					btnUnvip.setVisibility(View.VISIBLE);
					btnUnvip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openEditVip();
						}
					});
				} else {
					btnUnvip.setVisibility(View.GONE);
				}
			}
		}

		// The hidden flag applies after the license checks, so it hides btnUnvip even when the
		// edit lock is off.
		if (AppStateUtils.isVipEditHidden(getActivity())) {
			btnUnvip.setVisibility(View.GONE);
		}

		TextView vs = (TextView) getActivity().findViewById(R.id.textViewDetail);
		vs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), ShowImageActivity.class);
				// The image name depends on the app language; the description and download URL
				// extras are the same for both languages.
				if (AppStateUtils.isEnglish(getContext())) {
					intent.putExtra("imageName", "free_vs_activated_en");
				} else {
					intent.putExtra("imageName", "free_vs_activated_cn");
				}
				intent.putExtra("imageDesc", getString(R.string.message_create_vip_from_third_party));
				intent.putExtra("downloadUrl", "#");
				startActivity(intent);
			}
		});

		TextView btnVipPass = (TextView) getActivity().findViewById(R.id.btnVipPass);
		TextView btnCopyVipPass = (TextView) getActivity().findViewById(R.id.btnCopyVipPass);
		if (btnVipPass != null) {
			btnVipPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A missing password is replaced by the no-password label, so the dialog never
					// formats a null value.
					String passwd = KeyValueStore.getInstance(getContext()).getValue("DB_VIP_PASSWD");
                    if (passwd == null) {
                        passwd = getString(R.string.label_no_password);
                    }
					DialogUtils.showMessageDialog(getActivity(), getString(R.string.app_name), String.format(getString(R.string.message_vip_private_password), passwd), new DialogUtils.ConfirmListener() {
						@Override
						public void onConfirm(int which) {
						}
					});
				}
			});
		}

        if (btnCopyVipPass != null) {
            btnCopyVipPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String passwd = KeyValueStore.getInstance(getContext()).getValue("DB_VIP_PASSWD");
                    // Same fallback as the view button, so the label text is what gets copied when
                    // no password is stored.
                    if (passwd == null) {
                        passwd = getString(R.string.label_no_password);
                    }
                    ClipboardUtils.copyToClipboard(getActivity(), passwd);
                    Toast.makeText(getActivity(), R.string.message_copied_to_clipboard, Toast.LENGTH_LONG).show();
                }
            });
        }


			if (AppStateUtils.isVipEditHidden(getActivity())) {
					btnUnvip.setVisibility(View.GONE);
			}
		// The logo resource comes from app state and is set again on each refresh.
		ImageView logoLabel = (ImageView)this.getActivity().findViewById(R.id.logoLabel);
			logoLabel.setImageResource(AppStateUtils.getAppIconRes(this.getActivity()));

	}

	/**
	 * Blocking POST of the JSON body to the unregister path under the web service base URL. It
	 * returns the response text and runs on the IO scheduler; each checked exception reaches the
	 * observer's onError.
	 */
	private String postUnregister(String ts) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
		String httpResult = apiClient.postText(getActivity(), ServerUrls.smsWebServiceUrl(getContext()) + "/unregVipAutoReply", ts);
		return httpResult;
	}


	/**
	 * The request carries only the device id. The stored password is read now, on the calling
	 * thread, and captured for the result dialog.
	 */
	private void requestUnregister() {
		final VipRequest request = new VipRequest();
		request.setDeviceId(App.getDeviceId(getActivity()));
		final String passwd = KeyValueStore.getInstance(getContext()).getValue("DB_VIP_PASSWD");

		final Gson gson = new Gson();

		// The source emits one value and never calls onComplete; an exception thrown inside
		// subscribe is delivered to onError.
		Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter subscriber) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
				String httpResult = postUnregister(gson.toJson(request));
				subscriber.onNext(httpResult);
			}
		}).subscribeOn(Schedulers.io())
		  .observeOn(AndroidSchedulers.mainThread())
		  .subscribe(new Observer() {
			@Override
			public void onSubscribe(Disposable d) {
				// Runs on the subscribing thread, the main thread here, before the request starts,
				// so the progress dialog appears first.
				unregisterDisposable = d;
				showProgress();
			}

			public void handleResult(String httpResult) {
				// Checked before the "ok" test in onUnregisterResult, so a body containing both
				// "failed" and "ok" counts as a failure. A body with neither goes on to
				// onUnregisterResult and is only logged there.
				if (httpResult == null || httpResult.contains("failed")) {
					showError(getString(R.string.message_unregister_failed));
				} else {
					onUnregisterResult(httpResult, passwd);
				}
			}

			@Override
			public void onNext(Object httpResult) {
				handleResult((String) httpResult);
			}

			@Override
			public void onError(Throwable e) {
				// The exception message may be null; the toast then ends with "null".
				showError(e.getMessage());
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Always dismisses the progress dialog first, then shows the failure prefix, a colon and the
	 * message.
	 */
	public void showError(String message) {
		if (null != progressDialog) {
					progressDialog.dismiss();
		}

		Toast.makeText(getActivity(), getString(R.string.alert_unregister_failed) + ":" + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The last two arguments make the dialog indeterminate and cancelable.
	 */
	public void showProgress() {
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.title_unregister),
		  getString(R.string.title_unregister), true, true);
	}

	public void onUnregisterResult(String httpResult, final String passwd) {

		// Dismissed before any branch, so the dialog also closes on the log-only path.
		if (null != progressDialog) {
			progressDialog.dismiss();
		}

		// Converts null to an empty string so String.format below always receives a string.
		String vipPassword = passwd != null ? passwd : "";
	  try {
		// Plain substring match, so any body containing "ok" counts as success.
		if (httpResult.contains("ok")) {
			String passwd2 = vipPassword;
			if (StringUtils.isEmpty(vipPassword)) {
				passwd2 = "";
			}
			// The license is cleared before the dialog, so the updateVipViews call on confirm
			// shows the free panel.
			LicenseManager.clearLicense(getActivity());

			Context context = getActivity();
			  DialogUtils.showMessageDialog(getActivity(), context.getString(R.string.app_name), String.format(context.getString(R.string.message_vip_is_cancelled), passwd2), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(int which) {
                    VipFragment.this.updateVipViews();
                    // After refreshing the panels, the host activity is closed.
                    VipFragment.this.getActivity().finish();
                }
            });
		} else {
			// Neither "failed" nor "ok": the result is logged and no message is shown to the user.
			AppLog.log(getActivity(), "unvip result:" + httpResult);
		}
	  } catch (Exception e) {
		  AppLog.error("", e);
	  }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// First refresh, once the activity's view hierarchy holds this fragment's layout.
		updateVipViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setHasOptionsMenu(false);

		// Only creates the receiver; registration waits for onResume.
		initReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_vip, container, false);
		return root;
	}

	@Override
	public void onDetach() {
		// Stops delivery of a pending result to a fragment that no longer has an activity.
		if (unregisterDisposable != null) {
			unregisterDisposable.dispose();
		}
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (vipStatusReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vipStatusReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (vipStatusReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(vipStatusReceiver, new IntentFilter("com.brirodor.wozhuan3.BC_VIP_STATUS_CHANGED"));
		}
		// Refreshing on resume covers status changes broadcast while the receiver was
		// unregistered.
		updateVipViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


}
