package im

/** The room's instant-messaging connection, handed to the compere controller. */
interface ImClient
