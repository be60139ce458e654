/*
 * Upload answer models whose fields are all nullable, with null defaults.
 */
package com.dratetia.support.ad.model

/** The upload's answer: code 0 and the stored file's name in data.temp. */
data class AdUploadResponse(val code: Int? = null, var data: AdUploadData? = null)

data class AdUploadData(val temp: String? = null)
