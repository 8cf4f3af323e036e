/*
 * Talks to a presence server over HTTP for one exposition. It downloads the exposition
 * configuration with a conditional GET, posts reports built from rules, reactions and groups as
 * logs, re-sends logs that failed earlier, and fetches live messages. Endpoint URLs and the auth
 * token are built once in the static initializer from Utils values. Each request runs in a
 * background AsyncTask started through Utils.executeSafely, and its outcome reaches the caller's
 * callback in onPostExecute. A log post that fails is written to a file whose name starts with
 * "failed_presence_logs_", and postFailedLogs later finds such files by that prefix, re-sends them
 * and deletes each one that succeeds.
 */
package com.bridania.master.proximity.network;

import android.location.Location;
import android.os.AsyncTask;

import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityClient {
	private final static String logTag = ProximityClient.class.getSimpleName();

	/**
	 * These are read once when the class loads, so every URL below keeps the exposition id from
	 * that moment even if the Utils value changes later.
	 */
	private static final long expositionId;
	private static final String authToken;

	private static final String baseUrl;
	private static final String configurationsUrl;
	private static final String liveMessagesUrl;
	private static final String logsUrl;
	static {
		expositionId = Utils.getPresenceExpoId();
		authToken = Utils.getPresenceToken();
		baseUrl = Utils.getPresenceUrl();
		// baseUrl is joined directly to "expositions/", so it needs a trailing slash. For example,
		// a base of "<base>/" with id 7 gives "<base>/expositions/7/configurations".
		configurationsUrl = baseUrl + "expositions/" + expositionId + "/configurations";
		// This URL ends in a slash because LiveMsgRetrieverTask appends the reaction id straight
		// onto it.
		liveMessagesUrl =  baseUrl + "expositions/" + expositionId + "/live_messages/";
		logsUrl =  baseUrl + "expositions/" + expositionId + "/logs";
	}

    /**
     * There is a single shared listener, so each call to setUpdateListener replaces the previous
     * one. A null value turns notifications off.
     */
    private static ProximityRecordedRuleCallback updateListener;

	/**
	 * Any outcome other than a 200 with a parsable body ends in onFailure(-1, "", empty object).
	 * That includes a reply to the If-None-Match header below and any exception, so callers cannot
	 * tell an unchanged configuration from an error.
	 */
	public static void getProximity(final ProximityResponseCallback callback) {
		AsyncTask<Void, Void, JSONObject> async = new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected final JSONObject doInBackground(final Void... params) {
				return fetchConfigurations();
			}

			@Override
			protected final void onPostExecute(final JSONObject json) {
				super.onPostExecute(json);
				
				if (json != null) {
					callback.onSuccess(json);
				} else {
					callback.onFailure(-1, "", new JSONObject());
				}
			}

			private JSONObject fetchConfigurations() {
				final HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
				try {
					final HttpGet get = new HttpGet(configurationsUrl);


					get.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
					get.addHeader("accept", "application/vnd.bridania.presence.v2+json");
					get.addHeader("Accept-Encoding", "gzip");
					get.addHeader("Authorization", authToken);
					// The stored ETag is sent so the server can recognise a configuration the app
					// already holds. No other request in this class is conditional.
					get.addHeader("If-None-Match", PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());

					// Source of server response
					final HttpResponse response = client.execute(get);

					// Remember the ETag for the next conditional request
					if (response.containsHeader("Etag")) {
						final Header header = response.getFirstHeader("Etag");
						PreferencesFactory.getActiveAppPreferences().setPresenceConfigurationEtag(header.getValue());
					}
					// The ETag is stored before the status is checked, so a non-200 response that
					// carries one also replaces the saved value.
					if (response.getStatusLine().getStatusCode() == 200) {
						// The interpreted body must be a JSON object. A parse failure falls into
						// the catch below, and the method returns null.
						return new JSONObject(Utils.interpretServerResponse(response));
					} else {

						return null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}		
		};
		
		Utils.executeSafely(async);
	}
	
	/**
	 * Builds one body with the arrays "rules", "groups" and "reactions", each holding
	 * createReport(location) for every item in list order. The body is built on the calling thread
	 * before the task starts. All three lists must be non-null because addReports calls size() on
	 * them.
	 */
	public static void postLogs(final String type, final String name, final ArrayList<Rule> rules, final ArrayList<Reaction> reactions, final ArrayList<Group> groups, final Location location, final ProximityResponseCallback callback) {
		final JSONObject logObject  = new JSONObject();
		
		final JSONArray rulesArr = new JSONArray();
		final JSONArray groupsArr = new JSONArray();
		final JSONArray reactionsArr = new JSONArray();
		
		addReports(rulesArr, rules, location);
		addReports(reactionsArr, reactions, location);
		addReports(groupsArr, groups, location);
		
		try {
			logObject.put("rules", rulesArr);
			logObject.put("groups", groupsArr);
			logObject.put("reactions", reactionsArr);
		} catch (JSONException e) {}
		
		
		// Returns right away.
		AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected final Boolean doInBackground(final Void... params) {

				try {
					final HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
				    final HttpPost post = new HttpPost(logsUrl);
				    post.addHeader("Content-Type", "application/json");
				    post.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
				    post.addHeader("accept", "application/vnd.bridania.presence.v2+json");
					post.addHeader("Accept-Encoding", "gzip");
					post.addHeader("Authorization", authToken);
				    
					post.setEntity(toStringEntity(logObject));

					final HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						return true;
					} else {
						// On a non-200 status, the body is saved under a name ending in the
						// current milliseconds so that postFailedLogs can send it again. The task
						// then reports failure.
						Utils.saveToCacheFile(ContextHelper.getApplicationContext(), "failed_presence_logs_" + System.currentTimeMillis(), logObject.toString());
						return false;
					}

				} catch (Exception e) {
					
					// If unsuccessful, write to file so it can be sent later.
					
					Utils.saveToCacheFile(ContextHelper.getApplicationContext(), "failed_presence_logs_" + System.currentTimeMillis(), logObject.toString());
				}
				
				return false;
			}

            @Override
            protected final void onPostExecute(final Boolean success) {
                super.onPostExecute(success);

                // A successful post that reported rules records its first rule locally so developer
                // tooling can list what fired.
                if (success && rulesArr.length() > 0) {
                    final JSONObject firstRule = getFirstRule(logObject);
                    final RecordedRuleObject newRule = new RecordedRuleObject();

                    try {
                        // The casts assume createReport stored id and timestamp as Long values. If
                        // the first rule is null, a key is missing or a value has another type,
                        // the exception is printed and the object is still saved below with the
                        // fields set so far, possibly none.
                        final long ruleId = (Long) firstRule.get("id");
                        final long timeStamp = (Long) firstRule.get("timestamp");

                        newRule.setRuleId(ruleId);
                        newRule.setName(name);
                        newRule.setType(RecordedRuleObject.Type.fromString(type));
                        newRule.setTimestamp(timeStamp);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Saving and notifying happen in finally, so the listener hears
                        // onRuleAdded even after a failed read of the rule fields.
                        RecordedRuleObjectDao.saveItem(newRule);
                        if (updateListener != null) {
                            updateListener.onRuleAdded();
                        }
                    }
                }

                if (success) {
                    // On success the caller receives an empty object rather than the server's
                    // reply.
                    callback.onSuccess(new JSONObject());
                } else {
                    callback.onFailure(-1, "", new JSONObject());
                }
            }
		};

		Utils.executeSafely(async);
		
		
	}

    /**
     * Returns the first element of "rules", or null when the key is missing, the array is empty or
     * the element is not an object.
     */
    private static JSONObject getFirstRule(final JSONObject rulesObject) {
        final JSONObject rule;
        try {
            final JSONArray rules = rulesObject.getJSONArray("rules");
            rule = rules.getJSONObject(0);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }

        return rule;
    }
	
	/**
	 * Re-sends every saved failed log found in the app files directory. Nothing happens when
	 * Utils.hasNetwork reports no connection.
	 */
	public static void postFailedLogs() {
		
		// If no device network, don't try to send.
		if (!Utils.hasNetwork(ContextHelper.getApplicationContext())) {
			return;
		}
		
		AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected final Boolean doInBackground(final Void... params) {

				String[] fileNames = ContextHelper.getApplicationContext().getFilesDir().list();
				
				for (String fileName : fileNames) {
					// This prefix matches the names postLogs writes, which add "_" and a
					// millisecond timestamp.
					if (fileName.startsWith("failed_presence_logs")) {

						JSONObject postObject;
						try {
							String fileJSON = Utils.getStringFromCacheFile(ContextHelper.getApplicationContext(), fileName);
							if (fileJSON == null) {
								// A null read stops the whole pass and leaves the remaining files
								// for a later call. Content that does not parse skips only this
								// file, which stays on disk.
								return false;
							} else {
								postObject = new JSONObject(fileJSON);
							}
						} catch (Exception e) {
							continue;
						}
						
						try {
							final HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
						    final HttpPost post = new HttpPost(logsUrl);
						    post.addHeader("Content-Type", "application/json");
						    post.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
						    post.addHeader("accept", "application/vnd.bridania.presence.v2+json");
							post.addHeader("Accept-Encoding", "gzip");
							post.addHeader("Authorization", authToken);
						    
							post.setEntity(toStringEntity(postObject));

							final HttpResponse response = client.execute(post);
							if (response.getStatusLine().getStatusCode() == 200) {
								// Only a 200 deletes the file. Any other status or exception
								// leaves it in place, to be retried on the next call.
								ContextHelper.getApplicationContext().deleteFile(fileName);
							}

						} catch (Exception e) {
							
						}
					}
				}

				// The result is always false, and onPostExecute does nothing with it.
				return false;
			}

			@Override
			protected final void onPostExecute(final Boolean success) {
				super.onPostExecute(success);
			}

		};
    
		Utils.executeSafely(async);
	}
	
	/**
	 * Appends one report per element in order. An empty list adds nothing.
	 */
	private final static void addReports(final JSONArray jArray, final ArrayList<? extends ProximityBaseModel> array, final Location location) {
	
		for (int i = 0; i < array.size(); i++) {
			jArray.put(array.get(i).createReport(location));
		}
	}
	
	/**
	 * Wraps the JSON text using StringEntity's default encoding. The encoding exception is
	 * swallowed, which leaves null as the entity that setEntity receives.
	 */
	private final static StringEntity toStringEntity(final JSONObject json) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {}
		
		
		return entity;
	}

	public static void setUpdateListener(final ProximityRecordedRuleCallback updateListener) {
		ProximityClient.updateListener = updateListener;

	}

	/**
	 * Expects exactly one Reaction and sends a PUT with no body to liveMessagesUrl plus that
	 * reaction's id. A 204 yields null, and so does any exception. The callback then gets
	 * onSuccess with the parsed reaction, or onFailure for null.
	 */
	public final static class LiveMsgRetrieverTask extends AsyncTask<Reaction, Void, Reaction> {
		@Override
		protected final Reaction doInBackground(final Reaction... params) {
			try {
				final HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
			    final HttpPut put = new HttpPut(liveMessagesUrl+params[0].id);
			    put.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
			    put.addHeader("accept", "application/vnd.bridania.presence.v2+json");
				put.addHeader("Accept-Encoding", "gzip");
				put.addHeader("Authorization", authToken);
			    put.addHeader("Content-Type", "application/json");
				final HttpResponse response = client.execute(put);
				if (response.getStatusLine().getStatusCode() == 204) {
					// No content: there is no message to retrieve
					return null;
				} else {
					// Every status other than 204, including error statuses, is parsed as a
					// Reaction. A body that is not a valid reaction object ends in the catch and
					// yields null.
					return Reaction.fromJson(new JSONObject(Utils.interpretServerResponse(response)));
				}
			} catch (Exception e) {

			}
			
			return null;
		}

		@Override
		protected final void onPostExecute(final Reaction result) {
			super.onPostExecute(result);
			if (result != null) {
				callback.onSuccess(result);
			} else {
				callback.onFailure();
			}
		}
		
		/**
		 * This is set only by the constructor and is used in onPostExecute, so it must be
		 * non-null.
		 */
		private LiveMsgRetrieverCallback callback;
		
		public LiveMsgRetrieverTask(final LiveMsgRetrieverCallback callback) {
			this.callback = callback;
		}
		
		public interface LiveMsgRetrieverCallback {
			void onSuccess(Reaction result);
			void onFailure();
		}
	}

	/**
	 * Both failure paths in this class pass -1, "" and an empty object, so responseCode never
	 * carries an HTTP status here.
	 */
	public interface ProximityResponseCallback {
		void onSuccess(JSONObject json);
		void onFailure(int responseCode, String errorJson, JSONObject object);
	}

    /**
     * Invoked on the UI thread after postLogs stores a recorded rule, once per successful post
     * that included rules.
     */
    public interface ProximityRecordedRuleCallback {
        void onRuleAdded();
    }

}
