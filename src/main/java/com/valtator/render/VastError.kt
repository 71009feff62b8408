package com.valtator.render

/** The VAST error codes that this player reports through a document's Error URLs. */
public enum class VastError(public val errorCode: Int) {
    traffickingError(200),
    generalLinearError(400),
    mediaFileNotFound(401),
    mediaFileTimeout(402),
    supportedMediaFileNotFound(403),
    mediaFileCantBePlayed(405),
    cantFetchCompanionResource(603),
}
