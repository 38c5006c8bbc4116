// Stand-in for CaulyAdInfo of the Cauly ad SDK (served by no registry): the settings of an ad request.
package com.fsn.cauly;

public class CaulyAdInfo {
}
