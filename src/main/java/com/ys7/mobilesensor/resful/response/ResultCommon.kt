/*
 * Response type that carries only the inherited Meta status and no payload.
 */
package com.ys7.mobilesensor.resful.response

class ResultCommon : ResultBase()
