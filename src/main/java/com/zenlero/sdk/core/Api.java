/*
 * Sends a trace string to the trace-reporting URL as the form-encoded POST parameter "q". The
 * response body is never parsed.
 */
package com.zenlero.sdk.core;

import android.content.Context;

class Api {
	static class RequestTraceReposting extends Network.MQRequest<String> {
		public RequestTraceReposting(final Context context, final String trace) {
			super(context, zenlero_constant.TRACE_REPOTING_URL);

			this.addParam("q", trace);
		}

		@Override
		public Network.HttpMethod getMethod() {
			return Network.HttpMethod.POST;
		}

		@Override
		public String getContentType() {
			return "application/x-www-form-urlencoded";
		}

		@Override
		protected void bindNetworkRequestParams() {
			super.bindNetworkRequestParams();
		}

		@Override
		protected String parseNetworkResponse(final Network.MQResult response) {
			// Returns null whatever the server sends, so the request carries no parsed result.
			return null;
		}

		static public void execute(final Context context, final String trace) {
			// Builds and fires the request in one call, passing null to the inherited execute.
			new RequestTraceReposting(context, trace).execute(null);
		}
	}
}
