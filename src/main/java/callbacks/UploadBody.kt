package callbacks

import http.ApiResponse

interface UploadBody : RequestListener<ApiResponse>
