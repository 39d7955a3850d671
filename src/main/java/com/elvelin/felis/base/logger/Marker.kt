package com.elvelin.felis.base.logger

/**
 * Names a group of log entries; loggers show [name] as a prefix of the message.
 */
class Marker(val name: String)
