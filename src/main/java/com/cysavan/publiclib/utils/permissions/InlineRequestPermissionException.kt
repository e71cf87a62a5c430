package com.cysavan.publiclib.utils.permissions

/**
 * Thrown by requestPermissionsForResult when the user refuses one of the permissions asked.
 */
class InlineRequestPermissionException(deniedPermissions: List<String>) :
    Exception("permissions refused: $deniedPermissions")
