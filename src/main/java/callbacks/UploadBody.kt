package callbacks

import http.ApiResponse

interface UploadBody : RequestBody<ApiResponse>
