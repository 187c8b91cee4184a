package com.bralefen.kotlin
