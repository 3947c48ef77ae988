package app.presenter.async

/**
 * Marker for the views (activities, fragments) that a presenter calls back.
 */
interface PresenterView
