/*
 * A RequestListener whose success value is the raw ApiResponse.
 */
package callbacks

import http.ApiResponse

interface UploadListener : RequestListener<ApiResponse>
