package com.youzan.mobile.zanuploader.tencent
