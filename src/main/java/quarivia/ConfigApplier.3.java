package quarivia;

/**
 * Copies configuration parameters into the phone fields and Engine settings in a fixed order,
 * where later sources override earlier ones.
 */
public class ConfigApplier
{
    quarivia phone = null;
    Engine settings = null;

    // applies the server, proxy and user settings from the configuration parameters
    private void applyServerConfig()
    {
        // nm1 records the last step reached, so the exception log shows where phone init stopped.
        int nm1 = 0;
        try
        {
            nm1 = 1;
            // Without a phone object nothing can be applied; the later block would fail on phone
            // access.
            if (phone == null)
            {
                nm1 = 2;
                settings.LogP(1, "ERROR, wp is null on init");
                return;
            }
            
            nm1 = 3;
            phone.InitJSObj();
            nm1 = 4;
            phone.LoadVolumeSettings(true);
            phone.LoadVolumeSettings(false);
        }
        catch (Throwable th)
        {
            settings.LogException(3, "init 43434 " + "(" + settings.IntToStr(nm1) + ")", th);
        }
        
        try
        {
            // With autoCallMode 2 or more a missing flag defaults to true, with 1 to false, and
            // with 0 the current phone.auto_call is kept; a non-empty "call" parameter always wins
            // over "autocall".
            if (settings.autoCallMode > 0)
            {
                if (settings.autoCallMode > 1)
                {
                    if (settings.GetParam("call", "").length() > 0) phone.auto_call = settings.GetParamBool("call", true); else phone.auto_call = settings.GetParamBool("autocall", true);
                }
                else
                {
                    if (settings.GetParam("call", "").length() > 0) phone.auto_call = settings.GetParamBool("call", false); else phone.auto_call = settings.GetParamBool("autocall", false);
                }
            }
            else
            {
                if (settings.GetParam("call", "").length() > 0) phone.auto_call = settings.GetParamBool("call", phone.auto_call); else phone.auto_call = settings.GetParamBool("autocall", phone.auto_call);
            }
        } catch (Throwable th2) {}
        
        try
        {
            settings.upperServer = settings.GetParam("upperserver", settings.upperServer).toLowerCase(settings.locale).trim();
            settings.upperServerDomain = settings.GetParam("upperserverdomain", settings.upperServerDomain).toLowerCase(settings.locale).trim();
            settings.upperProxy = settings.GetParam("upperproxy", settings.upperProxy).toLowerCase(settings.locale).trim();
            settings.LogP(5, "EVENT, upper server set0 to " + settings.upperServer + " / " + settings.upperServerDomain + " / " + settings.upperProxy);

            // The upper server is appended only to a non-empty list that carries the "uppersrv"
            // marker and lacks it; e.g. "a,uppersrv," with "x.com" becomes "a,uppersrv,,x.com,".
            if (settings.upperServer.length() > 0 && settings.serverList.length() > 0 && settings.serverList.indexOf(settings.upperServer) < 0 && settings.serverList.indexOf("uppersrv") >= 0)
            {
                settings.serverList += "," + settings.upperServer.toLowerCase(settings.locale) + ",";
            }
            if (settings.upperServerDomain.length() > 0 && settings.serverList.length() > 0 && settings.serverList.indexOf(settings.upperServerDomain) < 0 && settings.serverList.indexOf("uppersrv") >= 0)
            {
                settings.serverList += "," + settings.upperServerDomain.toLowerCase(settings.locale) + ",";
            }

            // Precedence: serveraddress_orig, then serveraddress, then serveraddress_user; both
            // first lookups default to defaultServerAddress, so the user address is reached only
            // if that default is empty too.
            String serveraddr_user = settings.GetParam("serveraddress_user", "").trim();
            String serveraddr_orig = settings.GetParam("serveraddress_orig", settings.defaultServerAddress).trim();
            String serveraddr = serveraddr_orig;
            if (serveraddr_orig.trim().length() < 1)
            {
                serveraddr_orig = settings.GetParam("serveraddress", settings.defaultServerAddress).trim();
                serveraddr = serveraddr_orig;
                if (serveraddr_orig.trim().length() < 1)
                {
                    serveraddr = serveraddr_user;
                    serveraddr_orig = serveraddr;
                }
            }

            // A non-empty s63g45 parameter overrides every address chosen above.
            serveraddr = settings.GetParam("s63g45", serveraddr).trim();
            if (serveraddr.length() > 0)
            {
                if (serveraddr.equalsIgnoreCase("mizu"))
                {
                    serveraddr = "voip." + settings.brandDomain;
                }
            }

            phone.wrongserveraddress = false;
            // Placeholder values are cleared and flagged so the phone does not register to them.
            if (serveraddr.equalsIgnoreCase("YOURSIPDOMAIN.COM") ||
                serveraddr.equalsIgnoreCase("serveraddress") ||
                serveraddr.equalsIgnoreCase("YOURSIPDOMAIN") ||
                serveraddr.equalsIgnoreCase("mydomain.com") ||
                serveraddr.indexOf("ENTER ") == 0 ||
                serveraddr.indexOf("SERVERADDRESS") == 0)
            {
                phone.wrongserveraddress = true;
                serveraddr = "";
                settings.LogP(1, "ERROR, the serveraddress is not configured");
                phone.SetStatusText("Serveraddress is not configured");
            }

            // Operator code source order: the first dotless value among user address, server
            // address, upper server/domain (only with upperServerLevel > 0), then the stored
            // copies; failing that, the first non-empty value. If everything is empty,
            // operatorCode keeps its previous value.
            boolean usernamehasnodomain = false;
            if (serveraddr_user.length() > 0 && serveraddr_user.indexOf(".") < 0)
            {
                // A dotless value is treated as an operator name rather than a host, which enables
                // auto-provisioning below.
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(serveraddr_user);
            }
            else if (serveraddr.length() > 0 && serveraddr.indexOf(".") < 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(serveraddr);
            }
            else if (settings.upperServer.length() > 0 && settings.upperServer.indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;                
                settings.operatorCode = settings.ToOpCode(settings.upperServer);
            }
            else if (settings.upperServerDomain.length() > 0 && settings.upperServerDomain.indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.upperServerDomain);
            }
            else if (settings.GetStored("serveraddress").length() > 0 && settings.GetStored("serveraddress").indexOf(".") < 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.GetStored("serveraddress"));
            }
            else if (settings.GetStored("upperserver").length() > 0 && settings.GetStored("upperserver").indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.GetStored("upperserver"));
            }
            else if (settings.GetStored("upperserverdomain").length() > 0 && settings.GetStored("upperserverdomain").indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.GetStored("upperserverdomain"));
            }
            else if (serveraddr_user.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(serveraddr_user);
            }
            else if (serveraddr.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(serveraddr);
            }
            else if (settings.upperServer.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(settings.upperServer);
            }
            else if (settings.upperServerDomain.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(settings.upperServerDomain);
            }

            // A user address with a domain (dot not at position 0) replaces an empty or dotless
            // server address.
            if ((serveraddr.length() < 1 || serveraddr.indexOf(".") < 0) && serveraddr_user.length() > 0 && serveraddr_user.indexOf(".") > 0)
            {
                serveraddr = serveraddr_user;
            }
            // outboundServer overrides the address unless keepServerAddress is set and an address
            // already exists.
            if (settings.outboundServer.length() > 0 && (!settings.keepServerAddress || serveraddr.length() < 1))
            {
                serveraddr = settings.outboundServer;
            }
            if ((serveraddr.length() < 1 || serveraddr.indexOf(".") < 0) && settings.defaultServerAddress.length() > 0 && settings.defaultServerAddress.indexOf(".") > 0)
            {
                serveraddr = settings.defaultServerAddress;
            }
            
            // A dotless or empty upper server is replaced by the upper server domain, or by
            // fallbackUpperServer when upperServerLevel exceeds 1; indexOf < 1 also rejects a
            // leading dot.
            if (settings.provisioningInfo.length() > 0 && settings.upperServerLevel > 0)
            {
                if (
                    (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) && 
                    (settings.upperServerDomain.length() > 0 && settings.upperServerDomain.indexOf(".") > 0))
                {
                    settings.upperServer = settings.upperServerDomain;
                    settings.LogP(5, "EVENT, upper server set1 to " + settings.upperServer);
                }
                else if ((settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) && settings.fallbackUpperServer.length() > 0 && settings.fallbackUpperServer.indexOf(".") > 0 && settings.upperServerLevel > 1)
                {
                    settings.upperServer = settings.fallbackUpperServer;
                    settings.LogP(5, "EVENT, upper server set2 to " + settings.upperServer);
                }
            }

            // States set here: 0 skips provisioning, 1 and 2 take the second call, 3 and 4 take
            // the first; 4 means the server address has no dot.
            settings.autoProvisioningState = 0;
            if (settings.autoProvisioningMode > 0 && (usernamehasnodomain || settings.autoProvisioningMode >= 2))
            {
                settings.autoProvisioningState = 1;
                if (settings.autoProvisioningDisabled || settings.runMode == 1) settings.autoProvisioningState = 0;                
                else if (serveraddr.length() >= 1 && serveraddr.indexOf(".") >= 0)
                {
                    if (settings.autoProvisioningMode >= 3)
                    {
                        settings.autoProvisioningState = 3;
                    }
                    else if (settings.provisioningInfo.length() > 0 && settings.upperServerLevel > 1 && (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 0))
                    {
                        settings.autoProvisioningState = 3;
                    }
                    else if (settings.operatorCode.length() > 0)
                    {
                        settings.lastOperatorCode = settings.GetStored("lastopcode");
                        // A change of operator code against the stored "lastopcode" forces
                        // provisioning, but only when an earlier code was stored.
                        if (settings.lastOperatorCode.length() > 0 && !settings.operatorCode.equals(settings.lastOperatorCode))
                        {
                            settings.autoProvisioningState = 3;
                        }
                    }
                }
                else
                {
                    settings.autoProvisioningState = 4;
                }
                
                // A forced state 3 drops to 2 when provisioningInfo already exists, so the lighter
                // AutoProvision call below runs instead; state 4 is never downgraded and still
                // takes the forced call.
                if (settings.autoProvisioningState == 3 && settings.provisioningInfo.length() > 0) settings.autoProvisioningState = 2;
                settings.LogP(5, "EVENT, autoprovisioning check " + settings.IntToStr(settings.autoProvisioningMode) + " " + settings.IntToStr(settings.autoProvisioningState) + " " + serveraddr + " " + settings.upperServer);

                if (settings.autoProvisioningState >= 3)
                {
                    settings.AutoProvision(settings.operatorCode, true, false, 1);
                    if (settings.provisionedServer.length() > 0)
                    {
                        // A provisioned server replaces serveraddr and resets any state above 1
                        // back to 1.
                        if (settings.autoProvisioningState > 1) settings.autoProvisioningState = 1;
                        serveraddr = settings.provisionedServer;
                        settings.LogP(5, "EVENT, upperserver after autoprovisioning a is: " + serveraddr);
                    }
                    else
                    {
                        settings.LogP(1, "ERROR, autoprovisioning failed");
                        phone.SetStatusText("Autoprovisioning failed");
                        settings.LogP(5, "EVENT, upperserver after autoprovisioning b is: " + serveraddr);
                    }
                }
                else if (settings.autoProvisioningState >= 1)
                {
                    settings.AutoProvision(settings.operatorCode, false, true, 2);
                    if (settings.provisionedServer.length() > 0)
                    {
                        if (settings.autoProvisioningState > 1) settings.autoProvisioningState = 1;
                        serveraddr = settings.provisionedServer;
                        settings.LogP(5, "EVENT, upperserver after autoprovisioning c is: " + serveraddr);
                    }
                    else
                    {
                        settings.LogP(5, "EVENT, upperserver after autoprovisioning d is: " + serveraddr);
                    }
                }
            }
            // Checked again because outbound, default, provisioned or tunnel addresses may have
            // replaced the value checked above.
            if (serveraddr.length() < 1)
            {
                phone.wrongserveraddress = true;
            }
            else if (serveraddr.equalsIgnoreCase("YOURSIPDOMAIN.COM") ||
                serveraddr.equalsIgnoreCase("serveraddress") ||
                serveraddr.equalsIgnoreCase("YOURSIPDOMAIN") ||
                serveraddr.equalsIgnoreCase("mydomain.com") ||
                serveraddr.indexOf("ENTER ") == 0 ||
                serveraddr.indexOf("SERVERADDRESS") == 0)
            {
                phone.wrongserveraddress = true;
                serveraddr = "";
                settings.LogP(1, "ERROR, the serveraddress is not configured correctly");
                phone.SetStatusText("Serveraddress is not configured correctly");
            }
            
            if ((serveraddr.length() < 1 || serveraddr.indexOf(".") < 0) && settings.tunnelServerAddress.length() > 0 && settings.tunnelServerAddress.indexOf(".") > 0)
            {
                serveraddr = settings.tunnelServerAddress;
                settings.LogP(5, "EVENT, set serveraddr after tunnel server addr: " + serveraddr);
            }

            // Addresses under brandDomain raise transportMode below 3 to 7 and enforce a
            // transportTimeout of at least 40; otherwise a mode of 7 reverts to
            // defaultTransportMode when that is set.
            if (serveraddr.indexOf(settings.brandDomain) >= 0)
            {
                if (settings.transportMode < 3) settings.transportMode = 7;
                settings.transportLevel = 2;
                if (settings.transportTimeout < 40) settings.transportTimeout = 40;
                settings.LogP(5, "EVENT," + "set iswsptrt1 to " + settings.IntToStr(settings.transportMode));
            }
            else if (settings.transportMode == 7 && settings.defaultTransportMode >= 0)
            {
                settings.transportMode = settings.defaultTransportMode;
                settings.LogP(5, "EVENT," + "set iswsptrt2 to " + settings.IntToStr(settings.transportMode));
            }
            
            // Each second lookup wins over the first, so "trough_serverdomainandport" and
            // "trough_serveraddr" override "gateway" and "gatewayaddr".
            settings.gateway = settings.GetParam("gateway", settings.gateway).trim();
            settings.gateway = settings.GetParam("trough_serverdomainandport", settings.gateway).trim();
            settings.gatewayAddress = settings.GetParam("gatewayaddr", settings.gatewayAddress).trim();
            settings.gatewayAddress = settings.GetParam("trough_serveraddr", settings.gatewayAddress).trim();
            
            settings.proxyAddress = settings.GetParam("proxyaddress", settings.proxyAddress).trim();

            // Proxy precedence: "proxyaddress", then "sipproxy", then settings.proxyAddress.
            phone.cfgproxyaddress = settings.GetParam("proxyaddress", "").trim();
            if (phone.cfgproxyaddress.length() < 1) phone.cfgproxyaddress = settings.GetParam("sipproxy", "").trim();
            if (phone.cfgproxyaddress.length() < 1) phone.cfgproxyaddress = settings.proxyAddress;
            
            // callTo only fills an empty field, so a number already entered is kept.
            if (settings.callTo.length() > 0 && phone.GetFieldCallto().length() < 1)
            {
                phone.SetFieldCallto(settings.callTo, true);
            }
            
            // The configured proxy is used only without an outbound server, or when it equals
            // settings.proxyAddress.
            if (phone.cfgproxyaddress.length() > 0 && (settings.outboundServer.length() < 1 || phone.cfgproxyaddress.equalsIgnoreCase(settings.proxyAddress)))
            {
                phone.usr_proxydomainandport = phone.cfgproxyaddress;
                phone.origproxyaddress = phone.usr_proxydomainandport;
            }

            // TLS transport: default to port 5061 where no port is given
            if (settings.transportType == 2)
            {
                if (phone.cfgproxyaddress.length() > 0 && phone.cfgproxyaddress.indexOf(':') < 0) phone.cfgproxyaddress += ":5061";
                if (phone.usr_proxydomainandport.length() > 0 && phone.usr_proxydomainandport.indexOf(':') < 0) phone.usr_proxydomainandport += ":5061";
                // The server gets the TLS port only when no proxy is configured, since the proxy
                // then carries the connection.
                if (serveraddr.length() > 0 && serveraddr.indexOf(':') < 0 && phone.cfgproxyaddress.length() < 1) serveraddr += ":5061";
            }

            if (serveraddr.length() > 0)
            {
                phone.SetFieldServer(serveraddr, true);
            }
            // This preset is the starting value for the username lookups below, which may replace
            // it.
            if (settings.presetUsername.length() > 0) phone.SetFieldUsername(settings.presetUsername);

            String in_ui = settings.CleanValue(settings.GetParam("username", ""));
            String in_as = settings.CleanValue(settings.GetParam("sipusername", ""));
            String in_uo = settings.GetParam("oldusername", "");
            String in_so = settings.GetParam("oldsipusername", "");
            // When username and sipusername differ but both were equal last time, the one still
            // matching the old value is stale and is cleared here and in stored params; e.g. old
            // "a"/"a", now username "b", sipusername "a" clears sipusername.
            if (in_ui.length() > 0 && in_as.length() > 0 && !in_ui.equals(in_as)) 
            {
                if (in_uo.length() > 0 && in_so.length() > 0 && in_uo.equals(in_so))
                {
                    if (in_uo.equals(in_as)) // sipusername used last time
                    {
                        phone.PutToDebugLog(5, "EVENT,clear old cached sipusername " + in_as);
                        in_as = "";
                        settings.SetParam("sipusername", "");
                        settings.SetParam("oldsipusername", "");
                    }
                    else if (in_uo.equals(in_ui)) // username used last time
                    {
                        phone.PutToDebugLog(5, "EVENT,clear old cached username " + in_ui);
                        in_ui = "";
                        settings.SetParam("username", "");
                        settings.SetParam("oldusername", "");
                    }
                }
            }

            // Each later lookup wins: field value, then "callerid", then "username", then
            // "t47r41".
            String unam = phone.GetFieldUsername();
            unam = settings.CleanValue(settings.GetParam("callerid", unam));
            unam = settings.CleanValue(settings.GetParam("username", unam));
            String u1 = settings.GetParam("t47r41", unam).trim();
            // The "USERNAME"/"PASSWORD" placeholder pair is cleared unless a password override is
            // set.
            if (u1.equals("USERNAME") && settings.GetStored("password").equals("PASSWORD") && settings.passwordOverride.length() < 1)
            {
                u1 = "";
            }
            phone.SetFieldUsername(u1);

            phone.GetFieldAuthusername();
            String authnam = settings.CleanValue(settings.GetParam("sipusername", phone.GetFieldAuthusername()));
            authnam = settings.CleanValue(settings.GetParam("authusername", authnam));
            // Placeholder auth name falls back to the already cleaned username.
            if (authnam.equals("USERNAME") && settings.GetStored("password").equals("PASSWORD") && settings.passwordOverride.length() < 1)
            {
                authnam = u1;
            }
            if (authnam.equals("USERNAME") && settings.GetStored("password").equals("PASSWORD") && settings.passwordOverride.length() < 1)
            {
                authnam = "";
            }
            // A callerid differing from the username becomes the shown username, and the previous
            // username moves to the auth name; e.g. username "1001", callerid "alice" gives auth
            // "1001", username "alice".
            if ((authnam.equals(u1) || authnam.length() < 1) && settings.GetParam("callerid", u1).length() > 0)
            {
                String u2 = settings.CleanValue(settings.GetParam("callerid", u1));
                if (!u2.equals(u1))
                {
                    authnam = u1;
                    u1 = u2;                    
                    phone.SetFieldUsername(u1);
                }
            }
            phone.SetFieldAuthusername(authnam);
            phone.PutToDebugLog(5, "EVENT,sipusername (auth) is " + authnam);
            phone.PutToDebugLog(5, "EVENT,username (callerid) is " + u1);
            phone.PutToDebugLog(5, "EVENT,callto is " + settings.callTo + " " + phone.GetFieldCallto());
            
            phone.SetFieldDisplayname(settings.GetParam("displayname", phone.GetFieldDisplayname()));
        }
        
        catch (Throwable th) {}
    }
    
}
