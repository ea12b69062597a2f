/*
 * Builds the JsHandlerError values sent back to the JavaScript side, each with a fixed numeric
 * code chosen by the kind of failure, and wraps one in a resolve message for a given request id.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.SegmentId
import com.dorsaren.core.utils.detailedMessage
import com.dorsaren.core.webview.NativeMessage
import com.dorsaren.core.webview.NativeResolveMessage

fun invalidParamsError(message: String) = JsHandlerError(code = 1000, reason = message)

/**
 * The reason joins the exception's simple class name and its detailed message with a space.
 */
fun unknownError(throwable: Throwable) =
    JsHandlerError(code = 1001, reason = "${throwable.javaClass.simpleName} ${throwable.detailedMessage()}")

fun unknownError(message: String) = JsHandlerError(code = 1001, reason = message)

fun abortReadError(): JsHandlerError = JsHandlerError(code = 1004, reason = "Read abort")

fun invalidMessageType(messageType: String) =
    JsHandlerError(code = 1003, reason = "No handler for messageType:$messageType")

fun unknownSegmentIdRequest(segmentId: SegmentId, context: String) =
    JsHandlerError(code = 1002, reason = "Unknown segmentId=$segmentId. Context: $context")

/**
 * Any Exception maps to code 1001 through unknownError.
 */
fun Exception.toJsRepresentedError() = unknownError(this)

/**
 * The error becomes the payload of a NativeResolveMessage for requestId.
 */
fun errorMessage(requestId: String, error: JsHandlerError): NativeMessage = NativeResolveMessage(requestId, error)
