package com.fenbedex.fenbedex.pages.main.social.map; public class SocialMapsActivity extends android.app.Activity {}
