// Stands in for the promoted app's detail screen of the splash/exit cross-promotion screens (they show an ad
// service's content, not rebuilt): a plain activity that listens for connectivity changes while
// resumed and logs whether the device is connected.
package rich.moonphasecalender.app.SplashExit.activities;

public class AppDetailActivity extends NetworkScreen {
}
