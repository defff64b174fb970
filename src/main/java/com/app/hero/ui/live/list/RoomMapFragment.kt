package com.app.hero.ui.live.list

import androidx.fragment.app.Fragment

/** The live list's last tab (the room map); no page of it is in the sources, so the tab stays empty. */
class RoomMapFragment : Fragment()
